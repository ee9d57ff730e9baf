// Part of the backend stand-in for the app's server (stubs/server): the "group" module, groups and
// their members kept in memory.
package com.myapp.youxin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupModule implements Module {

	/** group id → group (the app's Group bean fields, without the per-member accept) */
	static final Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();

	/** group id → (member id → accept: 0 receive, -1 block) */
	static final Map<Integer, Map<Integer, Integer>> members = new LinkedHashMap<Integer, Map<Integer, Integer>>();

	private static int nextId = 10001;

	/** the actions that need the user's password */
	private static final List<String> ACTIONS = Arrays.asList("createGroup", "editGroup", "setGroupAccept", "exitGroup", "delGroup", "removeUserFromGroup");

	public JSONObject handle(String action, JSONObject req) throws Exception {
		JSONObject res = new JSONObject();
		if ("loadMyGroupList".equals(action)) {
			int id = req.getIntValue("id");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject g : groups.values()) {
				Integer accept = members.get(g.getInteger("id")).get(id);
				if (accept != null) rows.add(row(g, accept));
			}
			// GroupActivity keeps each answer as the whole "my groups" list: all of them in one reply
			res.put("size", rows.size());
			res.put("list", Store.list(rows));
			res.put("result", "success");
			return res;
		} else if ("searchGroup".equals(action)) {
			String search = req.getString("search") == null ? "" : req.getString("search").trim();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject g : groups.values()) {
				if (search.equals(g.getString("id")) || g.getString("name").contains(search)
						|| String.valueOf(g.getString("type")).contains(search)) rows.add(row(g, 0));
			}
			return Store.list(res, rows, req.getIntValue("start"));
		} else if ("loadGroupUserList".equals(action)) {
			Map<Integer, Integer> m = members.get(req.getInteger("groupId"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			if (m != null) {
				for (int uid : m.keySet()) {
					JSONObject u = Store.users.get(uid);
					if (u != null) rows.add(Store.row(u, 0));
				}
			}
			return Store.list(res, rows, req.getIntValue("start"));
		} else if ("loadMyGroupById".equals(action)) {
			JSONObject g = groups.get(req.getInteger("groupId"));
			Integer accept = g == null ? null : members.get(g.getInteger("id")).get(req.getIntValue("id"));
			if (accept != null) res.put("group", row(g, accept).toJSONString());
			res.put("result", accept != null ? "success" : "你已经不属于该群成员");
			return res;
		}
		JSONObject user = Store.auth(req);
		if (user == null) {
			res.put("result", ACTIONS.contains(action) ? "用户验证失败" : "未知操作");
			return res;
		}
		int uid = user.getIntValue("id");
		if ("createGroup".equals(action)) {
			if (empty(req.getString("name")) || empty(req.getString("avator"))) {
				res.put("result", "群名称和头像不能为空");
				return res;
			}
			JSONObject g = new JSONObject();
			g.put("id", nextId++);
			g.put("name", req.getString("name"));
			g.put("intro", req.getString("intro"));
			g.put("type", req.getString("type"));
			g.put("avator", req.getString("avator"));
			g.put("owner", uid);
			g.put("ownerName", user.getString("nickname"));
			g.put("count", 1);
			g.put("size", 100);
			g.put("lv", 1);
			g.put("experience", 0);
			g.put("date", System.currentTimeMillis());
			groups.put(g.getInteger("id"), g);
			Map<Integer, Integer> m = new LinkedHashMap<Integer, Integer>();
			m.put(uid, 0);
			members.put(g.getInteger("id"), m);
			res.put("group", row(g, 0).toJSONString());
			res.put("result", "success");
			return res;
		}
		JSONObject g = groups.get(req.getInteger("groupId"));
		Map<Integer, Integer> m = g == null ? null : members.get(g.getInteger("id"));
		boolean owner = g != null && (g.getIntValue("owner") == uid || Store.isAdmin(user));
		if (g == null) {
			res.put("result", "该群不存在");
		} else if ("editGroup".equals(action)) {
			if (!owner) {
				res.put("result", "只有群主才能修改群资料");
			} else {
				for (String k : new String[] { "name", "intro", "type", "avator" }) {
					if (req.get(k) != null) g.put(k, req.getString(k));
				}
				res.put("result", "success");
			}
		} else if ("setGroupAccept".equals(action)) {
			if (!m.containsKey(uid)) {
				res.put("result", "你不是该群成员");
			} else {
				m.put(uid, req.getIntValue("accept"));
				res.put("result", "success");
			}
		} else if ("exitGroup".equals(action)) {
			if (g.getIntValue("owner") == uid) {
				res.put("result", "群主不能退出群组，请解散该群");
			} else if (m.remove(uid) == null) {
				res.put("result", "你不是该群成员");
			} else {
				g.put("count", m.size());
				res.put("result", "success");
			}
		} else if ("delGroup".equals(action)) {
			if (!owner) {
				res.put("result", "只有群主才能解散该群");
			} else {
				groups.remove(g.getInteger("id"));
				members.remove(g.getInteger("id"));
				res.put("result", "success");
			}
		} else if ("removeUserFromGroup".equals(action)) {
			int friendId = req.getIntValue("friendId");
			if (!owner || friendId == g.getIntValue("owner")) {
				res.put("result", "只有群主才能移除群成员");
			} else {
				m.remove(friendId);
				g.put("count", m.size());
				res.put("result", "success");
			}
		} else {
			res.put("result", "未知操作");
		}
		return res;
	}

	/** Adds userId to the group; null on success, else the reason. */
	static String join(int groupId, int userId) {
		JSONObject g = groups.get(groupId);
		if (g == null) return "该群不存在";
		Map<Integer, Integer> m = members.get(groupId);
		if (m.containsKey(userId)) return "已经是该群成员";
		if (m.size() >= g.getIntValue("size")) return "该群人数已满";
		m.put(userId, 0);
		g.put("count", m.size());
		return null;
	}

	private static JSONObject row(JSONObject g, int accept) {
		JSONObject r = new JSONObject();
		r.putAll(g);
		r.put("accept", accept);
		return r;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
