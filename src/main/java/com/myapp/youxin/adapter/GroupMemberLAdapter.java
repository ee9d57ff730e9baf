/*
 * Fills the member rows of one group for BaseUserAdapter through setItem. Each row marks the group
 * owner and shows the member's hobby. When the current user owns the group, every other member's
 * row gets an underlined remove link. Confirming removal posts removeUserFromGroup with the member
 * and group ids through JsonTask, then drops the row from listItem and refreshes the list.
 */
package com.myapp.youxin.adapter;

import android.graphics.Paint;
import android.view.View;

import com.myapp.youxin.action.Action;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.group.GroupMemberActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.SelectDialog;

import java.util.Map;

public class GroupMemberLAdapter extends BaseUserAdapter
{
	private GroupMemberActivity act;
	private Group  group;
	private MyApp app;
	
	public GroupMemberLAdapter(GroupMemberActivity act,Group group)
	{
		super(act);
		this.act = act;
		app = MyApp.getApp(act);
		this.group = group;
	}

	public void setItem(ViewHolder holder, int position) 
	{
		Map<String, Object> item = listItem.get(position);
		int owner = group.getOwner();
		int myId = app.getCurrentUser().getId();
		// The row's id entry must be an Integer; the owner and current-user checks below compare
		// plain int values.
		int userId = (Integer)item.get("id");
		
		if(owner==userId)
		{
			// setText in both branches clears earlier text before the hobby is appended below.
			holder.other.setText("[群主]");
		}
		else
		{
			holder.other.setText("");
		}
		
		holder.other.append(CommonUtil.getString(item.get("hobby")));
		
		// The link appears only for the owner and never on the owner's own row, since
		// userId!=owner excludes it.
		if(owner==myId && userId!=owner)
		{
			holder.desc.setVisibility(View.VISIBLE);
			holder.desc.setText("移除群组");
			holder.desc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// The position is stored on the view so the listener reads the row index at click
			// time.
			holder.desc.setTag(position);
			holder.desc.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view) 
				{
					int position = (Integer)view.getTag();
					deleteDialog(position);
				}
			});
		}
		else
		{
			// INVISIBLE keeps the link's space reserved, so rows keep the same layout whether or
			// not the link shows.
			holder.desc.setVisibility(View.INVISIBLE);
		}
	}

	public void deleteDialog(final int position)
	{
		SelectDialog dialog = new SelectDialog(act,"确认移除该用户");
		
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener()
		{
			public void onConfirm() 
			{
				// The id is read through position at confirm time, so the list must still hold the
				// same row at that index.
				int id = (Integer)listItem.get(position).get("id");
				
				Action action = Action.build(act, "removeUserFromGroup", "group");
				action.put("friendId", id);
				action.put("groupId", group.getId());
				
				JsonTask task = new JsonTask(action);
				task.post();
				
				// The row is removed as soon as the request is posted; the code does not wait for
				// or inspect the server reply.
				listItem.remove(position);
				notifyDataSetChanged();
			}
			
			public void onCancel() 
			{
				
			}
		});
	}
	
}
