/*
 * Customises shared user rows for the friend list. It hides the sex badge, shows the online state
 * followed by the last activity time, opens the user's card on an avatar tap, and puts the
 * friend's note in desc.
 */
package com.myapp.youxin.adapter;

import android.view.View;

import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;

import java.util.Map;

/**
 * 好友列表
 */
public class FriendListAdapter extends BaseUserAdapter {

	public FriendListAdapter(BaseActivity act) {
		super(act);
	}

	@Override
	public void setItem(ViewHolder holder,int position) {
		Map<String, Object> item = listItem.get(position);
		holder.sex.setVisibility(View.GONE);
		int online = (Integer) item.get("online");
		String ol = null;
		// online 0 reads as offline and any other value as online; the active time is appended
		// after the marker.
		if(online==0){
			ol = "[离线]";
		}else{
			ol = "[在线]";
		}
		holder.other.setText(ol);
		holder.other.append(CommonUtil.getTime(item.get("active")));
		
		holder.iv.setTag(item.get("id"));
		
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = (Integer) v.getTag();
				UserAction.toCard(act, id);
			}
		});
		
		Object note = item.get("note");
		//好友说明 （悠信动态）
		if(note != null){
			// setText replaces the do-not-disturb marker and note that the base adapter wrote, so
			// friend rows show only the note.
			holder.desc.setText((String)note);
		}else{
			holder.desc.setText(  "" );
		}
	}

}
