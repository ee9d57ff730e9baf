// Part of the backend stand-in for the app's server (stubs/server): the "common" module — version,
// feedback, shop, games, menu click counts, report decisions and the request log.
package com.myapp.youxin.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommonModule implements Module {
	/** the latest release offered by common/updateVersion: name, code, url, content, size */
	public static final JSONObject version = new JSONObject();
	/** feedback from DebugActivity, newest first */
	static final List<JSONObject> debugs = new ArrayList<JSONObject>();
	static final Map<Integer, JSONObject> games = new LinkedHashMap<Integer, JSONObject>();
	/** the shop: header text, VIP privileges text and the items (name, price, skip, url) */
	static final JSONObject sale = new JSONObject();
	/** menu name → clicks, from common/statisAction */
	static final Map<String, Integer> clicks = new LinkedHashMap<String, Integer>();
	/** report id → the administrator's decision (common/handReport) */
	public static final Map<Integer, JSONObject> reports = new HashMap<Integer, JSONObject>();
	static final Map<Integer, String> MENU = new HashMap<Integer, String>();
	private static int gameId = 0;

	static {
		version.put("name", "1.0");
		version.put("code", 1);
		version.put("url", "http://" + Server.HOST + ":8888/apk/Youxin.apk");
		version.put("content", "当前版本");
		sale.put("content", "成为会员或购买金币，支持悠信的发展");
		sale.put("tequan", "会员特权：\n1. 昵称红色显示，带VIP标识\n2. 免打扰状态下仍可向对方发消息\n3. 优先出现在附近的人和摇一摇中");
		String[][] items = { { "100金币", "1元", "0" }, { "1200金币", "10元", "0" }, { "VIP一个月", "10元", "1" }, { "VIP一年", "100元", "1" } };
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < items.length; i++) {
			JSONObject item = new JSONObject();
			item.put("name", items[i][0]);
			item.put("price", items[i][1]);
			item.put("skip", Integer.parseInt(items[i][2]));
			item.put("url", "http://" + Server.HOST + "/Youxin/pay?item=" + (i + 1));
			list.add(item);
		}
		sale.put("items", list);
		int[] codes = { 1, 2, 3, 4, 6, 7, 8, 9, 10, 12, 13, 14, 18, 19 };
		String[] names = { "个人信息", "附近的人", "系统设置", "更新版本", "升级签到", "附近的鬼", "摇一摇", "当前在线", "游戏中心", "欢乐抽奖", "等级排行榜",
				"成为会员", "一键打招呼", "会员特权" };
		for (int i = 0; i < codes.length; i++)
			MENU.put(codes[i], names[i]);
	}

	@SuppressWarnings("unchecked")
	public JSONObject handle(String action, JSONObject req) throws Exception {
		JSONObject res = new JSONObject();
		long now = System.currentTimeMillis();
		if ("updateVersion".equals(action)) {
			JSONObject u = Store.users.get(req.getIntValue("id"));
			if (u != null && req.getString("version") != null)
				u.put("version", req.getString("version"));
			JSONObject v = new JSONObject(new HashMap<String, Object>(version));
			String url = v.getString("url");
			byte[] apk = url == null ? null : Server.files.get(url.replaceFirst("^http://[^/]*", ""));
			v.put("size", apk == null ? 0 : apk.length);
			res.put("version", v.toJSONString());
		} else if ("debug".equals(action)) {
			JSONObject u = Store.users.get(req.getIntValue("userId"));
			JSONObject d = new JSONObject();
			d.put("date", now);
			d.put("userId", req.getIntValue("userId"));
			d.put("version", u == null ? null : u.getString("version"));
			d.put("mobile", req.getString("mobile"));
			d.put("androidCode", req.getIntValue("androidCode"));
			d.put("content", req.getString("content"));
			debugs.add(0, d);
		} else if ("loadDebugList".equals(action)) {
			Store.list(res, debugs, req.getIntValue("start"));
		} else if ("loadSale".equals(action)) {
			List<JSONObject> items = (List<JSONObject>) sale.get("items");
			res.put("content", sale.getString("content"));
			res.put("tequan", sale.getString("tequan"));
			res.put("size", items.size());
			res.put("list", Store.list(items));
		} else if ("loadGameList".equals(action)) {
			List<JSONObject> rows = new ArrayList<JSONObject>(games.values());
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					int c = a.getIntValue("orderNo") - b.getIntValue("orderNo");
					return c != 0 ? c : a.getIntValue("id") - b.getIntValue("id");
				}
			});
			Store.list(res, rows, req.getIntValue("start"));
		} else if ("gameClick".equals(action)) {
			JSONObject g = games.get(req.getIntValue("id"));
			if (g == null)
				return Store.result("游戏不存在");
			g.put("hot", g.getIntValue("hot") + 1);
		} else if ("deleteGame".equals(action)) {
			if (games.remove(req.getIntValue("gameId")) == null)
				return Store.result("游戏不存在");
		} else if ("addGame".equals(action)) {
			if (empty(req.getString("name")) || empty(req.getString("url")))
				return Store.result("信息填写不完整");
			JSONObject g = new JSONObject();
			g.put("id", ++gameId);
			g.put("name", req.getString("name"));
			g.put("url", req.getString("url"));
			g.put("orderNo", req.getIntValue("orderNo"));
			g.put("mode", req.getIntValue("mode"));
			g.put("avator", req.getString("avator"));
			g.put("hot", 0);
			games.put(gameId, g);
		} else if ("statisAction".equals(action)) {
			int code = req.getIntValue("code");
			String name = MENU.containsKey(code) ? MENU.get(code) : String.valueOf(code);
			clicks.put(name, clicks.containsKey(name) ? clicks.get(name) + 1 : 1);
		} else if ("handReport".equals(action)) {
			JSONObject me = Store.auth(req);
			if (me == null || !Store.isAdmin(me))
				return Store.result("没有权限");
			JSONObject d = new JSONObject();
			d.put("reportId", req.getIntValue("reportId"));
			d.put("state", req.getIntValue("state"));
			d.put("reason", req.getString("reason"));
			d.put("handler", me.getIntValue("id"));
			d.put("time", now);
			reports.put(req.getIntValue("reportId"), d);
		} else if ("loadMylog".equals(action)) {
			StringBuilder sb = new StringBuilder();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (Object[] l : Store.log)
				sb.append(f.format(new Date((Long) l[0]))).append(' ').append(l[1]).append('\n');
			res.put("list", sb.toString());
		} else if ("clearCache".equals(action)) {
			// every answer is computed from the store and nothing is cached, so there is nothing to clear
		} else {
			return Store.result("未知操作");
		}
		if (!res.containsKey("result"))
			res.put("result", "success");
		return res;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
