/*
 * Sends message replies and pulls stored messages: handRequest turns an incoming message around
 * and posts it as checkMessage, while loadAllMsg fetches messages from the given point and hands
 * the response to MsgAccepter.
 */
package com.myapp.youxin.action;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.net.MsgAccepter;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;

import java.util.Map;

public class MessageAction {

	public static void handRequest(Msg msg, MyApp app) {
		msg.setAvator(app.getCurrentUser().getAvator());
		msg.setDate(System.currentTimeMillis());
		// The order matters: the old sender must be copied into accepter before sender is
		// overwritten with the current user's id.
		msg.setAccepter(msg.getSender());
		msg.setSender(app.getCurrentUser().getId());
		msg.setSenderName(app.getCurrentUser().getNickname());
		
		Action act = new Action("checkMessage", "msg");
		act.put("msg", JSON.toJSONString(msg));
		
		act.post();

	}

	public static void loadAllMsg(final MyApp app, String from) {
		Action act = new Action("loadAllMessage", "msg");
		act.put("from", from);
		act.put("id", app.getCurrentUser().getId());

		JsonTask task = new JsonTask(act);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				// The response map is serialized back to JSON because dispense takes a string.
				MsgAccepter.dispense(app, JSON.toJSONString(map),null);
			}

			@Override
			public void onErr(String json, String err) {

			}
		});
	}
}
