// Part of the backend stand-in for the app's server (stubs/server): the in-memory user store
// (users, friendships, remarks) and the helpers every module uses for replies.
package com.myapp.youxin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Store {
	/** rows per page of a LIST reply */
	public static final int PAGE = 20;

	/** id → user object with the fields of the app's User model, password included */
	public static final Map<Integer, JSONObject> users = new ConcurrentHashMap<Integer, JSONObject>();

	/** symmetric friendship: id → friend ids */
	public static final Map<Integer, Set<Integer>> friends = new ConcurrentHashMap<Integer, Set<Integer>>();

	/** "myId:friendId" → the remark myId gave friendId */
	public static final Map<String, String> remarks = new ConcurrentHashMap<String, String>();

	/** times of the last HTTP requests with "module/action", for the console's statistics */
	static final Deque<Object[]> log = new ArrayDeque<Object[]>();

	private static int lastId = 0;

	/** 1 for the first user (the administrator), then 101, 102…: ids up to 100 are the app's system accounts. */
	public static synchronized int nextUserId() {
		lastId = lastId == 0 ? 1 : Math.max(lastId + 1, 101);
		return lastId;
	}

	/** The live friend set of id (created when absent). */
	public static Set<Integer> friendsOf(int id) {
		Set<Integer> s = friends.get(id);
		if (s == null) {
			s = ConcurrentHashMap.newKeySet();
			friends.put(id, s);
		}
		return s;
	}

	public static JSONObject byUsername(String username) {
		for (JSONObject u : users.values()) {
			if (username.equals(u.getString("username")))
				return u;
		}
		return null;
	}

	/** The user whose id (or, without an id, username) and password match the request, else null. */
	public static JSONObject auth(JSONObject req) {
		JSONObject u = req.get("id") != null ? users.get(req.getIntValue("id")) : null;
		if (u == null && req.getString("username") != null)
			u = byUsername(req.getString("username"));
		if (u == null || !u.getString("password").equals(req.getString("password")))
			return null;
		return u;
	}

	/** Users 1 and 20450 (the console ids of the app) and admin -1 are administrators. */
	public static boolean isAdmin(JSONObject user) {
		int id = user.getIntValue("id");
		return id == 1 || id == 20450 || user.getIntValue("admin") == -1;
	}

	/** true when a non-admin user carries the ban bit (8 edit, 4 chat, 2 theme, 1 post). */
	public static boolean banned(JSONObject user, int bit) {
		int admin = user.getIntValue("admin");
		return admin > 0 && (admin & bit) != 0;
	}

	/** A copy of the user for a list row: no password; remark, distance and online as viewerId sees them. */
	public static JSONObject row(JSONObject user, int viewerId) {
		JSONObject r = new JSONObject(new HashMap<String, Object>(user));
		int id = user.getIntValue("id");
		r.remove("password");
		r.remove("remark");
		r.remove("distance");
		String remark = remarks.get(viewerId + ":" + id);
		if (remark != null)
			r.put("remark", remark);
		JSONObject viewer = users.get(viewerId);
		if (viewer != null && distance(viewer, user) >= 0)
			r.put("distance", distance(viewer, user));
		r.put("online", Push.online(id) ? 1 : 0);
		return r;
	}

	/** Metres between two users' last positions, -1 when one of them has none. */
	public static int distance(JSONObject a, JSONObject b) {
		if (a.get("latitude") == null || b.get("latitude") == null)
			return -1;
		double la1 = Math.toRadians(a.getDoubleValue("latitude")), la2 = Math.toRadians(b.getDoubleValue("latitude"));
		double dLo = Math.toRadians(b.getDoubleValue("longitude") - a.getDoubleValue("longitude"));
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	/** JSON text of rows, for the string-encoded `list` key. */
	public static String list(List<?> rows) {
		return JSON.toJSONString(rows);
	}

	/** Puts the LIST envelope of the page of rows that begins at start into res: `size` and `list`. */
	public static JSONObject list(JSONObject res, List<?> rows, int start) {
		List<?> page = start >= rows.size() ? rows.subList(0, 0) : rows.subList(Math.max(start, 0), Math.min(rows.size(), start + PAGE));
		res.put("size", page.size());
		res.put("list", list(page));
		if (!res.containsKey("result"))
			res.put("result", "success");
		return res;
	}

	public static JSONObject result(String result) {
		JSONObject res = new JSONObject();
		res.put("result", result);
		return res;
	}

	static synchronized void log(String line) {
		log.addLast(new Object[] { System.currentTimeMillis(), line });
		if (log.size() > 5000)
			log.removeFirst();
	}
}
