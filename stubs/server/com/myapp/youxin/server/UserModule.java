// Part of the backend stand-in for the app's server (stubs/server): the "user" module — accounts,
// profiles, friends, people lists, coins (sign-in, level, lottery, ghost, gifts), VIPs and statistics.
package com.myapp.youxin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class UserModule implements Module {
	/** the client's own wait between two sign-ins (SignActivity) */
	static final long SIGN_WAIT = 6 * 3600 * 1000L;
	static final int SIGN_COINS = 10, GHOST_COINS = 20, START_COINS = 100;
	/** a shake matches another user's shake of the last minute */
	static final long SHAKE_WINDOW = 60 * 1000L;

	/** VIP purchases: userId, count (months), rmb, start */
	static final List<JSONObject> vips = new ArrayList<JSONObject>();
	/** user id → his last unmatched shake: time, content */
	static final Map<Integer, JSONObject> shakes = new HashMap<Integer, JSONObject>();

	static final String[][] HELLO = { { "美女你好，可以认识一下吗？", "嗨，在干嘛呢？一起聊聊天吧~", "今天天气不错，心情怎么样？" },
			{ "帅哥你好，可以认识一下吗？", "嗨，在干嘛呢？一起聊聊天吧~", "今天天气不错，心情怎么样？" } };
	static final List<String> HOBBIES = Arrays.asList("篮球", "足球", "羽毛球", "游泳", "跑步", "音乐", "电影", "旅游", "读书", "摄影", "游戏", "美食");
	static final List<List<String>> ROLES = Arrays.asList(Arrays.asList("帅哥", "大叔", "学生", "宅男", "程序员", "吃货"),
			Arrays.asList("美女", "萝莉", "学生", "宅女", "女神", "吃货"));

	private static final Random random = new Random();

	public JSONObject handle(String action, JSONObject req) throws Exception {
		JSONObject res = new JSONObject();
		long now = System.currentTimeMillis();
		Map<Integer, JSONObject> users = Store.users;

		if ("login".equals(action)) {
			JSONObject u = req.get("id") != null ? users.get(req.getIntValue("id")) : null;
			if (u == null && (u = Store.byUsername(trim(req.getString("username")))) == null)
				return Store.result("用户不存在");
			if (!u.getString("password").equals(req.getString("password")))
				return Store.result("密码错误");
			u.put("online", 1);
			u.put("active", now);
			res.put("user", JSON.toJSONString(u));
		} else if ("register".equals(action)) {
			String username = trim(req.getString("username")), password = req.getString("password"), nickname = trim(req.getString("nickname"));
			if (username.length() == 0)
				return Store.result("账号不能为空");
			if (Store.byUsername(username) != null)
				return Store.result("该账号已被注册");
			if (password == null || password.length() < 6)
				return Store.result("密码长度不能少于6位");
			if (nickname.length() == 0)
				return Store.result("昵称不能为空");
			JSONObject u = new JSONObject();
			int id = Store.nextUserId();
			u.put("id", id);
			u.put("username", username);
			u.put("password", password);
			u.put("nickname", nickname);
			u.put("sex", req.getIntValue("sex"));
			u.put("device", req.getString("device"));
			u.put("androidCode", req.getIntValue("androidCode"));
			u.put("note", "");
			u.put("role", "");
			u.put("sign", 0L);
			u.put("state", 0);
			u.put("online", 1);
			u.put("active", now);
			u.put("date", now);
			u.put("points", 0);
			u.put("lv", 1);
			u.put("value", START_COINS);
			// the first user is the site's owner: the app's console belongs to id 1
			u.put("admin", id == 1 ? -1 : 0);
			u.put("filter", 1);
			u.put("vip", 0);
			u.put("black", 0);
			u.put("lottery", "");
			users.put(id, u);
			res.put("user", JSON.toJSONString(u));
		} else if ("checkUserExits".equals(action)) {
			if (Store.byUsername(trim(req.getString("username"))) != null)
				return Store.result("该账号已被注册");
		} else if ("editPassword".equals(action)) {
			JSONObject u = users.get(req.getIntValue("id"));
			if (u == null)
				return Store.result("用户不存在");
			if (!u.getString("password").equals(req.getString("old")))
				return Store.result("原密码错误");
			if (req.getString("new") == null || req.getString("new").length() < 6)
				return Store.result("新密码长度不能少于6位");
			u.put("password", req.getString("new"));
		} else if ("exit".equals(action)) {
			JSONObject u = users.get(req.getIntValue("id"));
			if (u != null)
				u.put("online", 0);
			Push.unbind(req.getIntValue("id"));
		} else if ("loadUserById".equals(action)) {
			JSONObject u = users.get(req.getIntValue("userId"));
			if (u == null)
				return Store.result("用户不存在");
			JSONObject r = Store.row(u, req.getIntValue("myId"));
			res.put("user", JSON.toJSONString(r));
		} else if ("getFriendList".equals(action)) {
			int id = req.getIntValue("id");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int f : Store.friendsOf(id)) {
				if (users.get(f) != null)
					rows.add(Store.row(users.get(f), id));
			}
			sortById(rows);
			res.put("size", rows.size());
			res.put("list", Store.list(rows));
		} else if ("addRemark".equals(action)) {
			String remark = trim(req.getString("remark"));
			String key = req.getIntValue("id") + ":" + req.getIntValue("friendId");
			if (remark.length() == 0)
				Store.remarks.remove(key);
			else
				Store.remarks.put(key, remark);
		} else if ("searchFriend".equals(action) || "searchAllUser".equals(action)) {
			boolean all = "searchAllUser".equals(action);
			String search = trim(req.getString("search"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject u : users.values()) {
				String id = u.getString("id");
				boolean hit = search.length() == 0 || id.equals(search) || contains(u, "nickname", search);
				if (all)
					hit = "当前在线".equals(search) ? Push.online(u.getIntValue("id"))
							: hit || contains(u, "username", search) || contains(u, "location", search);
				if (hit)
					rows.add(Store.row(u, 0));
			}
			// newest users first
			sortById(rows);
			Collections.reverse(rows);
			Store.list(res, rows, req.getIntValue("start"));
		} else if ("upLoadLocation".equals(action)) {
			JSONObject u = users.get(req.getIntValue("userId"));
			if (u == null)
				return Store.result("用户不存在");
			if (req.get("latitude") != null && req.get("longitude") != null) {
				u.put("latitude", req.getDouble("latitude"));
				u.put("longitude", req.getDouble("longitude"));
				if (req.getString("location") != null)
					u.put("location", req.getString("location"));
			}
			u.put("active", now);
		} else if ("nearUser".equals(action)) {
			final int id = req.getIntValue("id");
			final JSONObject me = users.get(id);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject u : users.values()) {
				if (me != null && u != me && Store.distance(me, u) >= 0 && sexFits(u, req))
					rows.add(Store.row(u, id));
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return a.getIntValue("distance") - b.getIntValue("distance");
				}
			});
			Store.list(res, rows, req.getIntValue("start"));
		} else if ("loadOnline".equals(action)) {
			JSONObject me = Store.auth(req);
			if (me == null) {
				res.put("result", "用户验证失败");
				return Store.list(res, new ArrayList<JSONObject>(), 0);
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int id : Push.onlineIds()) {
				JSONObject u = users.get(id);
				if (u != null && u != me && sexFits(u, req))
					rows.add(Store.row(u, me.getIntValue("id")));
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.getLongValue("active"), a.getLongValue("active"));
				}
			});
			Store.list(res, rows, req.getIntValue("start"));
		} else if ("loadRank".equals(action)) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject u : users.values())
				rows.add(Store.row(u, 0));
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					int c = b.getIntValue("lv") - a.getIntValue("lv");
					return c != 0 ? c : b.getIntValue("value") - a.getIntValue("value");
				}
			});
			Store.list(res, rows, 0);
		} else if ("loadSayHello".equals(action)) {
			String[] words = HELLO[req.getIntValue("sex") == 0 ? 0 : 1];
			res.put("word", words[random.nextInt(words.length)]);
		} else if ("shake".equals(action)) {
			int id = req.getIntValue("userId");
			JSONObject me = users.get(id);
			if (me == null)
				return Store.result("用户不存在");
			// the latest other shake of the last minute
			JSONObject other = null;
			long last = 0;
			for (Map.Entry<Integer, JSONObject> e : shakes.entrySet()) {
				long t = e.getValue().getLongValue("time");
				if (e.getKey() != id && now - t < SHAKE_WINDOW && t > last && users.get(e.getKey()) != null) {
					other = users.get(e.getKey());
					last = t;
				}
			}
			if (other == null) {
				JSONObject s = new JSONObject();
				s.put("time", now);
				s.put("content", req.getString("content"));
				shakes.put(id, s);
				return Store.result("暂时没有找到同时摇一摇的人，再摇一次试试吧");
			}
			shakes.remove(other.getIntValue("id"));
			shakes.remove(id);
			JSONObject r = Store.row(other, id);
			String loc = r.getString("location");
			// the client shows parts [0] and [1] of it, split at "-"
			if (loc == null || loc.split("-").length < 2)
				r.put("location", "未知-未知");
			r.put("distance", Math.max(0, Store.distance(me, other)));
			res.put("user", JSON.toJSONString(r));
			// the greeting reaches the matched user as a shake message
			JSONObject m = new JSONObject();
			m.put("id", UUID.randomUUID().toString());
			m.put("sender", id);
			m.put("senderName", me.getString("nickname"));
			m.put("avator", me.getString("avator"));
			m.put("accepter", other.getIntValue("id"));
			m.put("content", req.getString("content"));
			m.put("tag", "对方通过摇一摇和你打了个招呼");
			m.put("type", 6);
			m.put("date", now);
			m.put("description", "privilege");
			m.put("flag", 0);
			m.put("state", 2);
			MsgModule.deliver(other.getIntValue("id"), "privilege", m);
		} else if ("sign".equals(action)) {
			JSONObject u = users.get(req.getIntValue("id"));
			if (u == null)
				return Store.result("用户不存在");
			if (now - u.getLongValue("sign") < SIGN_WAIT)
				return Store.result("距离上次签到还不到6小时，请稍后再来");
			u.put("sign", now);
			u.put("value", u.getIntValue("value") + SIGN_COINS);
			res.put("msg", "签到成功，金币+" + SIGN_COINS);
			res.put("value", u.getIntValue("value"));
			res.put("sign", now);
		} else if ("upLV".equals(action)) {
			JSONObject u = users.get(req.getIntValue("userId"));
			if (u == null)
				return Store.result("用户不存在");
			int lv = u.getIntValue("lv"), cost = lvCost(lv);
			if (u.getIntValue("value") < cost)
				return Store.result("金币不足");
			u.put("value", u.getIntValue("value") - cost);
			u.put("lv", lv + 1);
			res.put("lv", lv + 1);
			res.put("value", u.getIntValue("value"));
			res.put("nextlv", lvCost(lv + 1));
		} else if ("giveCoin".equals(action)) {
			JSONObject u = Store.auth(req);
			JSONObject to = users.get(req.getIntValue("accepter"));
			int value = req.getIntValue("value");
			if (u == null || u.getIntValue("id") != req.getIntValue("sender"))
				return Store.result("用户验证失败");
			if (to == null || to == u)
				return Store.result("对方不存在");
			if (value < 20)
				return Store.result("金币太少了，都不好意思送!");
			if (u.getIntValue("value") < value)
				return Store.result("金币不足");
			u.put("value", u.getIntValue("value") - value);
			to.put("value", to.getIntValue("value") + value);
		} else if ("loadLottery".equals(action)) {
			JSONObject u = users.get(req.getIntValue("id"));
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
			int value = 0;
			if (u == null) {
				res.put("result", "用户不存在");
			} else if (today.equals(u.getString("lottery"))) {
				res.put("result", "今天已经抽过奖了，明天再来吧");
			} else {
				value = 1 + random.nextInt(29);
				u.put("value", u.getIntValue("value") + value);
				u.put("lottery", today);
			}
			res.put("value", value);
			res.put("date", today);
		} else if ("lookGhost".equals(action)) {
			JSONObject u = Store.auth(req);
			if (u == null || u.getIntValue("value") < GHOST_COINS) {
				res.put("code", -1);
				res.put("msg", u == null ? "用户验证失败" : "金币不足，查看附近的鬼需要" + GHOST_COINS + "金币");
			} else {
				u.put("value", u.getIntValue("value") - GHOST_COINS);
				res.put("code", 1);
				res.put("msg", "消耗" + GHOST_COINS + "金币，剩余金币" + u.getIntValue("value"));
			}
		} else if ("editUser".equals(action)) {
			JSONObject me = Store.auth(req);
			if (me == null)
				return Store.result("用户验证失败");
			JSONObject u = req.get("userId") == null ? me : users.get(req.getIntValue("userId"));
			boolean admin = Store.isAdmin(me);
			if (u == null)
				return Store.result("用户不存在");
			if (u != me && !admin)
				return Store.result("没有权限修改别人的资料");
			if (Store.banned(me, 8))
				return Store.result("你已被禁止修改资料");
			for (String key : new String[] { "nickname", "note", "adress", "birthday", "emotion", "avator", "role", "androidCode" }) {
				if (req.containsKey(key))
					u.put(key, req.get(key));
			}
			// only the console's editor (it sends "admin") changes coins, VIP, level, sex and bans
			if (admin && req.containsKey("admin")) {
				for (String key : new String[] { "vip", "value", "sex", "lv", "admin" }) {
					if (req.containsKey(key))
						u.put(key, req.getIntValue(key));
				}
			}
		} else if ("deleteFriend".equals(action)) {
			int id = req.getIntValue("myId"), f = req.getIntValue("friendId");
			Store.friendsOf(id).remove(f);
			Store.friendsOf(f).remove(id);
		} else if ("editMsgFilter".equals(action) || "setState".equals(action)) {
			JSONObject u = Store.auth(req);
			if (u == null)
				return Store.result("用户验证失败");
			String key = "setState".equals(action) ? "state" : "filter";
			u.put(key, req.getIntValue(key));
		} else if ("statistics".equals(action)) {
			statistics(res, now);
		} else if ("addVip".equals(action) || "deleteVip".equals(action)) {
			JSONObject me = Store.auth(req);
			JSONObject u = users.get(req.getIntValue("userId"));
			if (me == null || !Store.isAdmin(me))
				return Store.result("没有权限");
			if (u == null)
				return Store.result("用户不存在");
			if ("addVip".equals(action)) {
				if (req.getIntValue("count") <= 0)
					return Store.result("月数不正确");
				JSONObject v = new JSONObject();
				v.put("userId", u.getIntValue("id"));
				v.put("count", req.getIntValue("count"));
				v.put("rmb", req.getIntValue("rmb"));
				v.put("start", now);
				vips.add(0, v);
				u.put("vip", u.getIntValue("vip") + req.getIntValue("count"));
			} else {
				for (int i = vips.size() - 1; i >= 0; i--) {
					if (vips.get(i).getIntValue("userId") == u.getIntValue("id"))
						vips.remove(i);
				}
				u.put("vip", 0);
			}
		} else if ("loadVipList".equals(action)) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject v : vips) {
				JSONObject u = users.get(v.getIntValue("userId"));
				if (u != null) {
					JSONObject r = Store.row(u, 0);
					r.putAll(v);
					rows.add(r);
				}
			}
			Store.list(res, rows, req.getIntValue("start"));
		} else if ("loadHobbyList".equals(action) || "loadRoleList".equals(action)) {
			boolean hobby = "loadHobbyList".equals(action);
			String search = trim(req.getString(hobby ? "hobby" : "role"));
			List<String> rows = new ArrayList<String>();
			for (String s : hobby ? HOBBIES : ROLES.get(req.getIntValue("sex") == 0 ? 0 : 1)) {
				if (s.contains(search))
					rows.add(s);
			}
			res.put("size", rows.size());
			res.put("list", Store.list(rows));
		} else {
			return Store.result("未知操作");
		}
		if (!res.containsKey("result"))
			res.put("result", "success");
		return res;
	}

	/** coins for the level after lv: the client's formula (SignActivity) */
	static int lvCost(int lv) {
		return lv < 5 ? 10 * (int) Math.pow(2, lv) : 10 * (lv + 20);
	}

	private static void statistics(JSONObject res, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long today = c.getTimeInMillis(), day = 24 * 3600 * 1000L;
		int male = 0, female = 0, todayActive = 0, active = 0, retain1 = 0, retain3 = 0;
		int[] reg = new int[7];
		Map<String, Integer> versions = new HashMap<String, Integer>();
		for (JSONObject u : Store.users.values()) {
			long act = u.getLongValue("active"), date = u.getLongValue("date");
			if (u.getIntValue("sex") == 0)
				male++;
			else
				female++;
			if (act >= today)
				todayActive++;
			if (act >= today - 2 * day)
				active++;
			// still coming back: registered before today and active today (before the last 3 days and active in them)
			if (date < today && act >= today)
				retain1++;
			if (date < today - 2 * day && act >= today - 2 * day)
				retain3++;
			for (int i = 0; i < 7; i++) {
				if (date >= today - i * day && date < today - (i - 1) * day)
					reg[i]++;
			}
			String v = u.getString("version");
			if (v != null)
				versions.put(v, versions.containsKey(v) ? versions.get(v) + 1 : 1);
		}
		Runtime rt = Runtime.getRuntime();
		res.put("all", Store.users.size());
		res.put("online", Push.onlineIds().size());
		res.put("male", male);
		res.put("female", female);
		res.put("userCache", Store.users.size());
		res.put("channelMap", Push.onlineIds().size());
		res.put("maxMemory", (int) (rt.maxMemory() >> 20));
		res.put("totalMemory", (int) (rt.totalMemory() >> 20));
		res.put("freeMemory", (int) (rt.freeMemory() >> 20));
		res.put("availableProcessors", rt.availableProcessors());
		res.put("todayActive", todayActive);
		res.put("active", active);
		res.put("retain1", retain1);
		res.put("retain3", retain3);
		for (int i = 0; i < 7; i++)
			res.put("reg" + i, reg[i]);
		res.putAll(versions);
		for (Map.Entry<String, Integer> e : CommonModule.clicks.entrySet())
			res.put("dir" + e.getKey(), e.getValue());
		// requests in the last 1, 5, 10 and 60 minutes, and the busiest 1 and 5 minutes seen
		int[] last = new int[4];
		long[] span = { 60000, 300000, 600000, 3600000 };
		Map<Long, Integer> perMinute = new HashMap<Long, Integer>();
		synchronized (Store.class) {
			for (Object[] l : Store.log) {
				long t = (Long) l[0];
				for (int i = 0; i < 4; i++) {
					if (now - t < span[i])
						last[i]++;
				}
				Integer n = perMinute.get(t / 60000);
				perMinute.put(t / 60000, n == null ? 1 : n + 1);
			}
		}
		int maxOne = 0, maxFive = 0;
		for (long m : perMinute.keySet()) {
			int five = 0;
			for (long k = m; k < m + 5; k++)
				five += perMinute.containsKey(k) ? perMinute.get(k) : 0;
			maxOne = Math.max(maxOne, perMinute.get(m));
			maxFive = Math.max(maxFive, five);
		}
		res.put("oneResult", last[0]);
		res.put("fiveResult", last[1]);
		res.put("tenResult", last[2]);
		res.put("minResult", last[3]);
		res.put("maxOne", maxOne);
		res.put("maxFive", maxFive);
	}

	private static boolean sexFits(JSONObject u, JSONObject req) {
		return req.get("sex") == null || u.getIntValue("sex") == req.getIntValue("sex");
	}

	private static boolean contains(JSONObject u, String key, String search) {
		return u.getString(key) != null && u.getString(key).contains(search);
	}

	private static void sortById(List<JSONObject> rows) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.getIntValue("id") - b.getIntValue("id");
			}
		});
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
