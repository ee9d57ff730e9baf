/*
 * Renders chat or chat-log rows. Each row map is a timestamp, a note, or a message shown on the
 * right when the current user sent it and on the left otherwise. Message content, with voice items
 * first turned into an inline icon by MessageAdapterUtil, is parsed from HTML into a Spanned using
 * an image getter chosen by type. flag sets the mode: group modes show sender names, and CHATLOG
 * leaves out the long-press menu. The helper holds this adapter's listItem, so the row indexes it
 * reads from view tags match these rows.
 */
package com.myapp.youxin.adapter;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.view.FaceImageGetter;
import com.myapp.youxin.view.MessageImageGetter;
import com.myapp.youxin.model.Msg;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class MessageListAdapter extends MyBaseAdapter 
{
	/**
	 * Values for flag; getView tests only GROUP_MESSAGE, GROUP_CHATLOG and CHATLOG.
	 */
	public static final int MESSAGE  		= 0;
	public static final int GROUP_MESSAGE   = 1;
	public static final int CHATLOG   		= 2;
	public static final int GROUP_CHATLOG   = 3;
	
	public class ViewHolder 
	{
		public ImageView iv ;			// 头像（用户头像、群头像）
		public TextView  content;		// 消息内容
		public TextView  name; 			// 群聊用户名
		public ProgressBar pb;			// 发送中
		public TextView tv;				// 发送状态
	}
	
	private MyApp app;
	private MessageAdapterUtil util;
	private int flag;
	/**
	 * Timestamp rows show a two-digit year, month and day, then 24-hour hours and minutes.
	 */
	private DateFormat format =  new SimpleDateFormat("yy-MM-dd HH:mm");
	
	public MessageListAdapter(BaseActivity act,int flag) 
	{
		super(act); 
		app = MyApp.getApp(act);
		// The helper keeps this adapter and its listItem reference for notifyDataSetChanged and
		// index lookups.
		util = new MessageAdapterUtil(act,this,listItem);
		this.flag = flag;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		// convertView is never reused; each call builds a new holder and inflates one of four
		// layouts chosen by row type and sender.
		ViewHolder holder= new ViewHolder();
		Map<String,Object> item = getItem(position);
		int type = (Integer)item.get("type");
		
		if(type==Msg.TYPE_STAMP)		// 时间戳
		{
			view = mInflater.inflate(R.layout.item_timestamp, null); 
			holder.content = (TextView)view.findViewById(R.id.item_timestamp);
			view.setTag(holder);
			
			// date must be a Long of epoch milliseconds.
			long time = (Long)item.get("date");
			Date date = new Date(time);
			holder.content.setText(format.format(date));
		}
		else if(type==Msg.TYPE_NOTE)	// 提示消息
		{
			view = mInflater.inflate(R.layout.item_note, null); 
			holder.content = (TextView)view.findViewById(R.id.item_msg_note);
			view.setTag(holder);
			
			holder.content.setText((String)item.get("tag"));
		}
		else
		{
			String voice_direction;
			
			int myId = app.getCurrentUser().getId();
			int sender = (Integer)item.get("sender");
			
			if(sender == myId)		// 显示我的消息
			{
				view = mInflater.inflate(R.layout.item_msg_right, null); 
				holder.iv = (ImageView)view.findViewById(R.id.item_right_img);
				holder.content = (TextView)view.findViewById(R.id.item_right_content);
				holder.pb = (ProgressBar)view.findViewById(R.id.item_right_pb);
				holder.tv = (TextView)view.findViewById(R.id.item_right_state);
				
				// STATE_SENDING shows the spinner. Otherwise the label shows send failed for state
				// up to 1, delivered with one of two colors up to 3, and read for STATE_READ. Any
				// other state keeps the layout's default label text.
				int state = (Integer)item.get("state");
				if(state==Msg.STATE_SENDING)
				{
					holder.pb.setVisibility(ProgressBar.VISIBLE);
					holder.tv.setVisibility(TextView.GONE);
				}
				else
				{
					holder.tv.setVisibility(TextView.VISIBLE);
					holder.pb.setVisibility(ProgressBar.GONE);
					
					if(state<=1)
					{
						holder.tv.setText("发送失败");
						holder.tv.setBackgroundColor(0xFFE36DA5);
					}
					else if(state<=2)
					{
						holder.tv.setText("送达");
						holder.tv.setBackgroundColor(0xFFED8ED7);
					}
					else if(state<=3)
					{
						holder.tv.setText("送达");
						holder.tv.setBackgroundColor(0xFFE079C9);
					}
					else if(state==Msg.STATE_READ)
					{
						holder.tv.setText("已读");
						holder.tv.setBackgroundResource(R.drawable.bg_green);
					}
				}
				
				voice_direction = "right";
				// Own messages use the current user's avatar, not one from the row map.
				ImgLoader.loadAvator(act,holder.iv,app.getCurrentUser().getAvator());
			}
			else					// 显示好友发来的消息
			{
				view = mInflater.inflate(R.layout.item_msg_left, null); 
				holder.iv = (ImageView)view.findViewById(R.id.item_left_img);
				holder.content = (TextView)view.findViewById(R.id.item_left_content);
				holder.name = (TextView)view.findViewById(R.id.item_left_name);
				voice_direction = "left";
				
				// 如果是群消息或查看群记录时需要显示群用户名
				if(flag==GROUP_MESSAGE || flag==GROUP_CHATLOG)
					holder.name.setVisibility(TextView.VISIBLE);
				else
					holder.name.setVisibility(TextView.GONE);
					
				// The sender name is set even when the view is hidden.
				holder.name.setText((String)item.get("senderName"));
				
				ImgLoader.loadAvator(act,holder.iv,item.get("avator"));
			}
			view.setTag(holder);
			
			/* 处理表情包 */
			// 语音也按表情包处理
			String content = util.decodeVoice(item,voice_direction);
			
			// 转化为富文本
			Spanned s;
			String temp_content = content;
			Html.ImageGetter imageGetter;
			
			if(type==Msg.TYPE_IMAGE)		// 图片消息
			{
				imageGetter = new MessageImageGetter(act);
				// Image content is HTML-escaped and wrapped in a single img tag, so
				// MessageImageGetter receives the content as the image source.
				temp_content = "<img src='"+TextUtils.htmlEncode(content)+"'/>" ;
			}
			else
			{
				imageGetter = new FaceImageGetter(act,type);
			}
			
			s = Html.fromHtml(temp_content, imageGetter,null);
			
			holder.content.setText(s);
			holder.content.setTag(position);
			// MessageAdapterUtil's listeners read these tags back: the position indexes listItem
			// and the sender id opens the card.
			holder.iv.setTag(sender);
			
			util.setListener(holder);
			// Chat-log mode keeps tap handling but gets no long-press menu.
			if(flag!=CHATLOG)
				util.setContentListener(holder);
		}
		
		return view;
	}	
}
