// Part of the backend stand-in for the app's server (stubs/server): the "msg" module, chat messages,
// requests and the offline queues that msg/loadAllMessage hands out.
package com.myapp.youxin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MsgModule implements Module {

	/** message id → last stored copy */
	static final Map<String, JSONObject> messages = new HashMap<String, JSONObject>();

	/** user id → (push key → messages waiting for msg/loadAllMessage) */
	private static final Map<Integer, Map<String, JSONArray>> queues = new HashMap<Integer, Map<String, JSONArray>>();

	/** Pushes the frame to the user when online, else queues its batches for msg/loadAllMessage. */
	public static void deliver(int userId, JSONObject frame) {
		if (Push.send(userId, frame.toJSONString())) return;
		Map<String, JSONArray> q = queues.get(userId);
		if (q == null) queues.put(userId, q = new LinkedHashMap<String, JSONArray>());
		for (String key : frame.keySet()) {
			Object v = frame.get(key);
			JSONArray list = v instanceof String ? JSON.parseArray((String) v) : (JSONArray) v;
			if (q.get(key) == null) q.put(key, new JSONArray());
			q.get(key).addAll(list);
		}
	}

	/** Sends one message under the push key to the user. */
	static void deliver(int userId, String key, JSONObject msg) {
		JSONArray list = new JSONArray();
		list.add(msg);
		JSONObject frame = new JSONObject();
		frame.put(key, list.toJSONString());
		deliver(userId, frame);
	}

	public JSONObject handle(String action, JSONObject req) throws Exception {
		JSONObject res = new JSONObject();
		if ("loadAllMessage".equals(action)) {
			Map<String, JSONArray> q = queues.remove(req.getIntValue("id"));
			if (q != null) {
				for (Map.Entry<String, JSONArray> e : q.entrySet()) {
					if (!e.getValue().isEmpty()) res.put(e.getKey(), e.getValue().toJSONString());
				}
			}
			res.put("result", "success");
			return res;
		}
		JSONObject msg = req.getString("msg") == null ? null : JSON.parseObject(req.getString("msg"));
		if ("privilege".equals(action)) {
			JSONObject sender = Store.users.get(msg.getIntValue("sender"));
			String refuse = Store.users.get(msg.getIntValue("accepter")) == null ? "对方不存在"
					: sender == null ? "用户不存在" : Store.banned(sender, 4) ? "你已被禁言" : null;
			send(res, msg, refuse);
			if (refuse == null) deliver(msg.getIntValue("accepter"), action, msg);
		} else if ("groupChat".equals(action)) {
			Map<Integer, Integer> m = GroupModule.members.get(msg.getIntValue("groupId"));
			JSONObject sender = Store.users.get(msg.getIntValue("sender"));
			String refuse = m == null ? "该群不存在" : !m.containsKey(msg.getIntValue("sender")) || sender == null ? "你不是该群成员"
					: Store.banned(sender, 4) ? "你已被禁言" : null;
			send(res, msg, refuse);
			if (refuse == null) {
				for (Map.Entry<Integer, Integer> e : m.entrySet()) {
					if (e.getKey() != msg.getIntValue("sender") && e.getValue() >= 0) deliver(e.getKey(), action, msg);
				}
			}
		} else if ("roomChat".equals(action)) {
			send(res, msg, null);
			for (int id : Push.onlineIds()) {
				if (id != msg.getIntValue("sender")) deliver(id, action, msg);
			}
		} else if ("checkMessage".equals(action)) {
			String tag = msg.getString("tag");
			int sender = msg.getIntValue("sender"), accepter = msg.getIntValue("accepter");
			JSONObject g = GroupModule.groups.get(msg.getIntValue("groupId"));
			String refuse = Store.users.get(sender) == null ? "用户不存在" : null;
			if (refuse == null && "reqJoinGroup".equals(tag)) {
				refuse = g == null ? "该群不存在" : GroupModule.members.get(g.getInteger("id")).containsKey(sender) ? "你已经是该群成员"
						: g.getIntValue("count") >= g.getIntValue("size") ? "该群人数已满" : null;
				if (refuse == null) msg.put("accepter", accepter = g.getIntValue("owner"));
			} else if (refuse == null && "agreeJoinGroup".equals(tag)) {
				refuse = g == null ? "该群不存在" : g.getIntValue("owner") != sender && !Store.isAdmin(Store.users.get(sender)) ? "只有群主才能同意入群"
						: GroupModule.join(g.getIntValue("id"), accepter);
				if ("已经是该群成员".equals(refuse)) refuse = null;
			} else if (refuse == null && "agreeAddFriend".equals(tag)) {
				Store.friendsOf(sender).add(accepter);
				Store.friendsOf(accepter).add(sender);
			}
			if (refuse == null && Store.users.get(accepter) == null) refuse = "对方不存在";
			if (refuse == null) {
				messages.put(msg.getString("id"), msg);
				deliver(accepter, action, msg);
			}
			res.put("msg", msg.toJSONString());
			res.put("result", refuse == null ? "success" : refuse);
		} else if ("ackMessage".equals(action)) {
			msg.put("state", req.getIntValue("state"));
			JSONObject stored = messages.get(msg.getString("id"));
			if (stored != null) stored.put("state", msg.getIntValue("state"));
			deliver(msg.getIntValue("sender"), action, msg);
			res.put("result", "success");
		} else if ("push".equals(action)) {
			JSONObject user = Store.auth(req);
			String content = req.getString("content");
			if (user == null || user.getIntValue("id") != req.getIntValue("sender")) {
				res.put("result", "用户验证失败");
			} else if (content == null || content.trim().length() == 0) {
				res.put("result", "打招呼的内容不能为空");
			} else if (user.getIntValue("value") < 50) {
				res.put("result", "金币不足50，无法一键打招呼");
			} else {
				user.put("value", user.getIntValue("value") - 50);
				List<Integer> to = new ArrayList<Integer>();
				for (JSONObject u : Store.users.values()) {
					if (u.getIntValue("id") != user.getIntValue("id")
							&& (req.get("sex") == null || u.getIntValue("sex") == req.getIntValue("sex"))) to.add(u.getIntValue("id"));
				}
				for (int id : to) {
					JSONObject m = new JSONObject();
					m.put("id", UUID.randomUUID().toString());
					m.put("sender", user.getIntValue("id"));
					m.put("senderName", user.getString("nickname"));
					m.put("avator", user.getString("avator"));
					m.put("accepter", id);
					m.put("content", content);
					m.put("tag", "");
					m.put("type", 0);
					m.put("date", System.currentTimeMillis());
					m.put("description", "privilege");
					m.put("flag", 0);
					m.put("state", 2);
					messages.put(m.getString("id"), m);
					deliver(id, "privilege", m);
				}
				res.put("value", user.getIntValue("value"));
				res.put("result", "success");
			}
		} else {
			res.put("result", "未知操作");
		}
		return res;
	}

	/** Stores a chat message and answers with it: state 2 when sent, 1 when refused. */
	private static void send(JSONObject res, JSONObject msg, String refuse) {
		msg.put("state", refuse == null ? 2 : 1);
		msg.put("flag", 0);
		if (refuse == null) messages.put(msg.getString("id"), msg);
		res.put("msg", msg.toJSONString());
		res.put("result", refuse == null ? "success" : refuse);
	}
}
