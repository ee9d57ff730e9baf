/*
 * Supplies click behavior for the chat rows built by MessageListAdapter. Tapping an avatar opens
 * the sender's card, tapping content opens an image or toggles voice playback, and long-pressing
 * content opens a menu to copy, delete or resend. It shares the adapter's listItem, reads a row's
 * index from the tag on the content view, and reloads the message from the activity's message
 * store by id. decodeVoice rewrites a voice message as an inline icon tag plus a seconds label for
 * HTML rendering.
 */
package com.myapp.youxin.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.msg.DlgBaseActivity;
import com.myapp.youxin.ui.msg.RecordBaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.IntentUtil;
import com.myapp.youxin.utils.VoiceUtil;
import com.telvitor.cmn.dialog.ListDialog;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.List;
import java.util.Map;

public class MessageAdapterUtil 
{
	private BaseActivity act;
	private MyApp app;
	private MessageListAdapter adapter;
	private List<Map> listItem;
	
	public MessageAdapterUtil(BaseActivity act,MessageListAdapter adapter,List<Map> listItem) 
	{
		this.adapter = adapter;
		this.act = act;
		this.listItem = listItem;
		app = MyApp.getApp(act);
	}
	
	/**
	 * Returns silently if the message is no longer in the store. Text messages get copy, delete,
	 * resend and cancel; every other type gets only delete and cancel.
	 */
	private void showListDialog(String id, Map<String,Object> item)
	{
		final Map<String,Object> msg = act.getDbMsg().loadById(id);
		if(msg==null) return ;
		final String finid = id;
		final Map<String,Object> finitem = item;
		
		String[] arr;
		if((Integer)msg.get("type")==Msg.TYPE_TEXT)
			arr = new String[]{"复制内容","删除消息","重新发送","取消"};
		else
			arr = new String[]{"删除消息","取消"};
		
		ListDialog listDialog = new ListDialog(act,"操作",arr);
		
		listDialog.setOnListClickListener(new ListDialog.OnListClickListener()
		{
			// Options are matched by their label text, so the labels in arr and in these
			// comparisons must change together; cancel matches no branch and does nothing.
			public void onClick(String text) 
			{
				if(text.equals("复制内容"))
				{
					ClipboardManager cbm = (ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE);
					cbm.setText((String)act.getDbMsg().loadById(finid).get("content"));
				}
				else if(text.equals("删除消息"))
				{
					SelectDialog dialog = new SelectDialog(act,"删除后不可恢复,确认删除吗?");
					
					dialog.setOnSelectListener(new SelectDialog.OnSelectListener() 
					{
						public void onConfirm() 
						{
							act.getDbMsg().delete(finid);
							
							// The owning activity rebuilds its list from the store after the
							// delete; it must be a DlgBaseActivity or a RecordBaseActivity, or the
							// cast throws.
							if( act instanceof DlgBaseActivity )
								((DlgBaseActivity)act).initList();
							else
								((RecordBaseActivity)act).initList();
							
						}
						public void onCancel() { }
					});
					
				}
				else if(text.equals("重新发送"))
				{
					if(act instanceof DlgBaseActivity)
					{
						DlgBaseActivity mact = (DlgBaseActivity)act;
						if(mact == null)
						{
							Toast.makeText(act, "act is null", Toast.LENGTH_SHORT).show();
							return ;
						}
							
						// Round-trips the stored map through fastjson to get a Msg object with the
						// same fields.
						Msg m = JSON.parseObject(JSON.toJSONString(msg),Msg.class);
						
						// The sending state is set in three places before send: the Msg, the
						// displayed row map so the row shows the spinner, and the store.
						m.setState(Msg.STATE_SENDING);
						finitem.put("state",Msg.STATE_SENDING);
						mact.getDbMsg().update(m);
						mact.send(m);
						adapter.notifyDataSetChanged();
					}
					else
					{
						// Outside a DlgBaseActivity, resend only shows a toast that sending is not
						// supported here.
						Toast.makeText(act, "此处不支持直接发送!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	public String decodeVoice(Map<String,Object> item,String voice_direction)
	{
		String content = (String)item.get("content");
		
		// type 2: voice message
		if((Integer)item.get("type")==Msg.TYPE_VOICE && !content.contains("<img") )
		{
			// tag holds the duration in whole seconds as text; parseInt throws if it is missing or
			// not a number.
			String tag = (String)item.get("tag");
			int second = Integer.parseInt(tag);
			// For direction left and tag 5 the result is the face_voice_left3 image tag, two
			// spaces and 5''; for right the seconds label comes first and the image after it.
			content = "<img src=\"face_voice_"+voice_direction+"3\">";
			if(voice_direction.equals("left"))
				content += "  "+second+"''";
			else
				content =   second+"''  " + content;
		}
		
		return content;
	}
	
	public void setListener(MessageListAdapter.ViewHolder holder)
	{
		// The avatar listener relies on the image view's tag holding the sender id.
		holder.iv.setOnClickListener(new PrivilegeAvatorClickListener());

		holder.content.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				TextView tv = (TextView)view;
				// The index comes from the tag the adapter sets on content, so it indexes the same
				// listItem the adapter renders.
				int index = (Integer)tv.getTag();
				final Map<String,Object> item = listItem.get(index);
				String id = (String)item.get("id");
				
				Map<String,Object> message = act.getDbMsg().loadById(id);
				String content = (String)message.get("content");
				
				int type = (Integer)message.get("type");
				
				if(type==Msg.TYPE_IMAGE)
				{
					IntentUtil.toImage(act, content);
				}
				else if(type==Msg.TYPE_VOICE)
				{
					// The player for a row is kept in the row map under VoiceUtil, so a second tap
					// finds it and stops playback instead of starting another.
					VoiceUtil voice = (VoiceUtil)item.get("VoiceUtil");
					
					if(voice!=null)
					{
						item.put("VoiceUtil",null);
						voice.relase();
						ToastUtil.show(act, "已取消播放");
					}
					else
					{
						final VoiceUtil newVoice = new VoiceUtil();
						// Stored before play starts so a tap during playback finds it; onFinish
						// clears the slot so the next tap plays again.
						item.put("VoiceUtil",newVoice);
						newVoice.play(content,app);
						ToastUtil.show(act, "正在播放");
						
						newVoice.setOnFinishListener(new VoiceUtil.OnFinishListener()
						{
							public void onFinish() 
							{
								item.put("VoiceUtil",null);
							}
						});
					}
						
				}
			}
		});
	}

	
	public void setContentListener(MessageListAdapter.ViewHolder holder)
	{
		holder.content.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View view) 
			{
				TextView tv = (TextView)view;
				int index = (Integer)tv.getTag();
				final Map<String,Object> item = listItem.get(index);
				String id = (String)item.get("id");
				
				CommonUtil.vibrator(act);
				showListDialog(id, item);
				
				// The long click is consumed, so no click (play or open) follows it.
				return true;
			}
		});
	}
	
	class PrivilegeAvatorClickListener implements View.OnClickListener
	{
		public void onClick(View view) 
		{
			ImageView iv = (ImageView)view;
			// The tag is the sender id that MessageListAdapter sets on the avatar.
			int id = (Integer)iv.getTag();
			UserAction.toCard(act, id);
		}
	}
	
}
