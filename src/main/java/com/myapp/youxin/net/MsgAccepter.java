/*
 * Handles incoming server JSON: dispense parses the payload, builds a fresh accepter with its own
 * DB helpers, and calls one handler per known key. Each handler parses its array of Msg, echoes
 * each one back through callServer, stores it and raises UI notifications. Privilege and check
 * messages from blacklisted senders above 100 are dropped after the echo.
 */
package com.myapp.youxin.net;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.db.BlackList;
import com.myapp.youxin.db.DBMsg;
import com.myapp.youxin.db.DBSession;
import com.myapp.youxin.db.DBUser;
import com.myapp.youxin.db.Setting;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.model.Session;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.utils.NotificationUtil;
import com.myapp.youxin.utils.TimestampUtil;
import com.myapp.youxin.utils.UIHandler;
import com.telvitor.cmn.action.JsonTask;

import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

public class MsgAccepter {

	private DBMsg dbMsg;
	
	private DBSession dbSession;
	
	private DBUser dbUser;
	
	private MyApp app;

	private Setting notice;
	
	private IoSession session;
	
	
	public MsgAccepter(MyApp app, IoSession session){
		this.app = app;
		notice = app.getNocite();
		dbUser = new DBUser(app);
		dbSession = new DBSession(app);
		dbMsg = new DBMsg(app);
		this.session = session;
	}

	public static void dispense(MyApp app, String json, IoSession session) {
		Map<String, Object> map = JSON.parseObject(json);
		// Keys are checked in a fixed order (privilege, group, check, ack, bbs), and a payload
		// holding several keys runs every matching handler in that order.
		MsgAccepter accpeter = new MsgAccepter(app, session);
		if(map.get(Msg.DESC_PRIVILEGE) != null){
			accpeter.handPrivilege((String)map.get(Msg.DESC_PRIVILEGE));
		}
		if(map.get(Msg.DESC_GROUP) != null){
			accpeter.handGroupMsg((String)map.get(Msg.DESC_GROUP));
			}
		if(map.get(Msg.DESC_CHECK) != null){
			accpeter.handCheckMsg((String)map.get(Msg.DESC_CHECK));
			}
		if(map.get(Msg.DESC_ACK) != null){
			accpeter.handAckMsg((String)map.get(Msg.DESC_ACK));
			}
		if(map.get(Msg.DESC_BBS) != null){
			accpeter.handBBSMsg((String)map.get(Msg.DESC_BBS));
			}
		
	}

	public void handPrivilege(String json) {
		boolean isNotice = false;
		Msg temp = null;
		List<Msg> list = JSON.parseArray(json, Msg.class);
		for (Msg m : list){
			callServer(m);
			// The STATE_ACCEPT ack is posted before the blacklist check, so blacklisted senders
			// still get it.
			Action action = new Action(Msg.DESC_ACK, "msg");
			action.put("state", Msg.STATE_ACCEPT);
			action.put("msg", JSON.toJSONString(m));
			JsonTask task = new JsonTask(action);
			task.post();
			int sender = m.getSender();
			// Example: a blacklisted sender 50 is still stored, while a blacklisted sender 150 is
			// skipped.
			if(BlackList.contain(app, sender) && (sender > 100)){//访问权限 系统消息和Callserver不受黑名单限制
				continue;
			}
			temp = m;
			TimestampUtil.addTimestamp(m, app, dbMsg);
			// Only a message that addMessage reports as added creates a session and may refresh
			// the open chat when its sender equals the stored friend id.
			boolean hasAdd = dbMsg.addMessage(m);
			if(hasAdd){
				Session session = new Session(m, app, null, null);
				dbSession.addSession(session);
				isNotice = true;
				if(BeanData.getFriendId(app)==sender){
					UIHandler.notifyPrivilege(app);
				}
			}
		}
		if(isNotice){
			notice.notice();
			// Notifies once per batch, using the last message not blacklisted.
			NotificationUtil.notify(app, temp);
			UIHandler.notifySession(app, "", UIHandler.SESSION_MSG);
			UIHandler.notifyTab(app, UIHandler.TAB_SESSION_VISIABLE);
		}
	}
	
	public void handGroupMsg(String json){
		List<Msg> list = JSON.parseArray(json, Msg.class);
		// Runs before the loop, so the notice fires even for an empty list.
		notice.notice();
		Msg temp = null;
		for (Msg m : list){
			callServer(m);
			// Set for every message whether or not it was added, so the notification fires once
			// the list is non-empty even if nothing new was stored.
			temp = m;
			TimestampUtil.addTimestamp(m, app, dbMsg);
			boolean hasAdd = dbMsg.addMessage(m);
			if(hasAdd){
				Session session = new Session(m);
				dbSession.addSession(session);
				int groupId = m.getGroupId();
				if(BeanData.getGroup(app)!=null&&BeanData.getGroup(app).getId()==groupId){
					UIHandler.notifyGroup(app);
				}
			}
		}
		if(temp != null){
			NotificationUtil.notify(app, temp);
			UIHandler.notifySession(app, "", UIHandler.SESSION_MSG);
			UIHandler.notifyTab(app, UIHandler.TAB_SESSION_VISIABLE);
		}
	}

	public void handCheckMsg(String json){
		boolean check = false;
		Msg temp = null;
		List<Msg> list = JSON.parseArray(json, Msg.class);
		for (Msg m : list){
			callServer(m);
			int sender = m.getSender();
			if(BlackList.contain(app, sender) && (sender > 100)){//访问权限 系统消息和Callserver不受黑名单限制
				continue;
			}
			temp = m;
			// Check messages get no timestamp and no session, and the addMessage result is
			// ignored: any non-blacklisted message sets check.
			dbMsg.addMessage(m);
			check = true;
		}
		if(check){
			notice.notice();
			NotificationUtil.notify(app, temp);
			UIHandler.notifySession(app, "", UIHandler.SESSION_MSG);
			UIHandler.notifyTab(app, UIHandler.TAB_SESSION_VISIABLE);
		}
	}
	
	public void handAckMsg(String json){
		List<Msg> list = JSON.parseArray(json, Msg.class);
		for (Msg msg : list){
			callServer(msg);
			dbMsg.updateState(msg);
			// Raised once per acked message, not once per batch.
			UIHandler.notifyPrivilege(app);
		}
	}
	
	public void handBBSMsg(String json){
		List<Msg> list = JSON.parseArray(json, Msg.class);
		for (Msg msg : list){
			dbMsg.addMessage(msg);
			callServer(msg);
		}
		// Notices and tab updates run even when the list is empty.
		notice.notice();
		UIHandler.notifyTab(app, UIHandler.TAB_THEME_VISIABLE);
		UIHandler.notifyTweet(app);
	}

	public void callServer(Msg msg) {
		// With no session, nothing is echoed.
		if(session != null){
			// A JSON round trip gives a separate copy, so clearing content, avatar and sender name
			// shrinks the echo without changing the stored message.
			Msg m = JSON.parseObject(JSON.toJSONString(msg),Msg.class); 
			m.setContent(null);
			m.setAvator(null);
			m.setSenderName(null);
			session.write(JSON.toJSONString(m));
		}
	}
	
	

	
	
}
