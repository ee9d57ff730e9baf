/*
 * Stores a timestamp row before a chat message when the gap since the conversation's last one is
 * more than 300000 in the message date's units. Group chats are keyed by group id. Private chats
 * are keyed by the other user, so the row is shared whichever side sent the message.
 */
package com.myapp.youxin.utils;

import com.myapp.youxin.db.DBMsg;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.myapp.MyApp;

public class TimestampUtil {
	public static void addTimestamp(Msg msg,MyApp appen,DBMsg dbMsg){
		String desc = msg.getDescription();
		if("groupChat".equals(desc)){
			long time = dbMsg.loadTimestampByGroup(msg.getGroupId());
			if((msg.getDate()-time)>300000){
				Msg mm = new Msg();
				mm.setDate(msg.getDate());
				mm.setGroupId(msg.getGroupId());
				mm.setType(Msg.TYPE_STAMP);
				mm.setDescription("groupChat");
				dbMsg.addMessage(mm);
			}
		}else if("privilege".equals(desc)){
			int friendId=-1;
			// When the current user is the receiver the other party is the sender, otherwise the
			// receiver, so both directions of one chat read the same timestamp.
			if(appen.getCurrentUser().getId()==msg.getAccepter()){
				friendId = msg.getSender();
			}else{
				friendId = msg.getAccepter();
			}
			long time = dbMsg.loadTimestampByUser(friendId);
			// The stamp copies both sender and receiver from the message so it lands in the same
			// private conversation.
			if((msg.getDate()-time)>300000){
				Msg mm = new Msg();
				mm.setDate(msg.getDate());
				mm.setAccepter(msg.getAccepter());
				mm.setSender(msg.getSender());
				mm.setType(Msg.TYPE_STAMP);
				mm.setDescription("privilege");
				dbMsg.addMessage(mm);
			}
		}
	}
}
