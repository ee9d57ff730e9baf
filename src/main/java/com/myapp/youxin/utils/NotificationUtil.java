/*
 * Posts one system notification for an incoming message, always under the fixed id MSG_ID. Any
 * earlier one is cancelled first, so only the newest message shows. The text starts from
 * CommonUtil.transContent, is replaced or prefixed according to the message's description and tag,
 * and has image tags swapped for a placeholder. Tapping it opens the tab screen and dismisses it.
 */
package com.myapp.youxin.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.myapp.youxin.R;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.ui.common.MyTabActivity;

public class NotificationUtil {
	public static final int MSG_ID=4;
	public static final int LED_ID=5;
	public static void notify(Context context,Msg msg){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) context.getSystemService(ns);
		
		// Cancelling under the same id before posting keeps a single message notification on
		// screen rather than stacking them.
		nm.cancel(MSG_ID);
		
		int icon = R.drawable.icon;
		CharSequence tickerText = "你有新的消息!";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags=Notification.FLAG_AUTO_CANCEL;
		
		String content = CommonUtil.transContent(msg);
		
		
		String describe = msg.getDescription();
		// Group chats get the sender's name in front, e.g. "Tom:hello"; check messages with a
		// known tag get a fixed sentence naming the sender instead, and any other tag keeps the
		// transContent text.
		if(describe.equals("groupChat")){
			content=msg.getSenderName()+":"+content;
		}else if(describe.equals("checkMessage")){
			String tag = msg.getTag();
			if("reqAddFriend".equals(tag)){
				content = msg.getSenderName()+"请求添加你为好友";
			}else if("agreeAddFriend".equals(tag)){
				content = msg.getSenderName()+"同意添加你为好友";
			}else if("refuseAddFriend".equals(tag)){
				content = msg.getSenderName()+"拒绝添加你为好友";
			}else if("reqJoinGroup".equals(tag)){
				content = msg.getSenderName()+"请求加入你的群组";
			}else if("agreeJoinGroup".equals(tag)){
				content = msg.getSenderName()+"同意了你的入群申请";
			}else if("refuseJoinGroup".equals(tag)){
				content = msg.getSenderName()+"拒绝了你的入群申请";
			}
		}
		
		// The lazy match removes each img tag separately, so two embedded faces become two
		// placeholders rather than one.
		content=content.replaceAll("<img src[\\S\\s]*?>","[表情]");
		Intent notificationIntent = new Intent(context, MyTabActivity.class);
		// MSG_ID doubles as the request code; with flags 0 a later call finds the same
		// PendingIntent and reuses it.
		PendingIntent contentIntent = PendingIntent.getActivity(context, MSG_ID,
				notificationIntent, 0);
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, tickerText);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, content);
		notification.contentIntent = contentIntent;
		nm.notify(MSG_ID, notification);
	}
}
