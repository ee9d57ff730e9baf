// Part of the backend stand-in for the app's server (stubs/server): the "theme" module, themes
// (动态), their posts, replies within posts and praise, kept in memory.
package com.myapp.youxin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ThemeModule implements Module {

	/** theme id → theme (id, userId, content, images, location, praise, postCount, date, last) */
	static final Map<Integer, JSONObject> themes = new LinkedHashMap<Integer, JSONObject>();

	/** post id → post (id, themeId, parentId, userId, content, floor, date; top-level posts keep child ids) */
	static final Map<Integer, JSONObject> posts = new LinkedHashMap<Integer, JSONObject>();

	/** "userId:themeId" of every praise given */
	private static final Set<String> praised = new HashSet<String>();

	private static int nextTheme = 1, nextPost = 1;

	public JSONObject handle(String action, JSONObject req) throws Exception {
		JSONObject res = new JSONObject();
		int id = req.getIntValue("id");
		JSONObject user = Store.users.get(id);
		JSONObject theme = themes.get(req.getInteger("themeId"));
		if ("loadAllThemeList".equals(action) || "loadMyThemeList".equals(action)) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : themes.values()) {
				if ("loadAllThemeList".equals(action) || t.getIntValue("userId") == id) rows.add(t);
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.getLongValue("last"), a.getLongValue("last"));
				}
			});
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject t : rows) out.add(withUser(t));
			return Store.list(res, out, req.getIntValue("start"));
		} else if ("loadThemeById".equals(action)) {
			if (theme == null) {
				res.put("result", "该动态已被删除");
			} else {
				res.put("theme", withUser(theme).toJSONString());
				res.put("result", "success");
			}
		} else if ("loadPost".equals(action)) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : posts.values()) {
				if (p.getIntValue("themeId") == req.getIntValue("themeId") && p.getIntValue("parentId") == 0) rows.add(postRow(p));
			}
			return Store.list(res, rows, req.getIntValue("start"));
		} else if ("addTheme".equals(action)) {
			String content = req.getString("content");
			if (user == null) {
				res.put("result", "用户不存在");
			} else if (Store.banned(user, 2)) {
				res.put("result", "你已被禁止发表动态");
			} else if (content == null || content.trim().length() == 0 || content.length() > 500) {
				res.put("result", "动态内容不能为空且不能超过500字");
			} else {
				JSONObject t = new JSONObject();
				long now = System.currentTimeMillis();
				t.put("id", nextTheme++);
				t.put("userId", id);
				t.put("content", content);
				t.put("images", req.getString("images") == null ? "" : req.getString("images"));
				t.put("location", user.getString("location"));
				t.put("praise", 0);
				t.put("postCount", 0);
				t.put("date", now);
				t.put("last", now);
				themes.put(t.getInteger("id"), t);
				res.put("theme", withUser(t).toJSONString());
				res.put("result", "success");
			}
		} else if ("addPraise".equals(action)) {
			if (theme == null) {
				res.put("result", "该动态已被删除");
			} else if (theme.getIntValue("userId") == id) {
				res.put("result", "不能自己赞自己的留言");
			} else if (!praised.add(id + ":" + theme.getIntValue("id"))) {
				res.put("result", "你已经赞过了");
			} else {
				theme.put("praise", theme.getIntValue("praise") + 1);
				res.put("msg", "点赞成功");
				res.put("result", "success");
			}
		} else if ("addPost".equals(action)) {
			String content = req.getString("content");
			JSONObject parent = posts.get(req.getIntValue("parentId"));
			if (theme == null || (req.getIntValue("parentId") != 0 && parent == null)) {
				res.put("result", "该动态或回复已被删除");
			} else if (user == null) {
				res.put("result", "用户不存在");
			} else if (Store.banned(user, 1)) {
				res.put("result", "你已被禁止回复");
			} else if (content == null || content.trim().length() == 0) {
				res.put("result", "回复内容不能为空");
			} else {
				long now = System.currentTimeMillis();
				JSONObject p = new JSONObject();
				p.put("id", nextPost++);
				p.put("themeId", theme.getIntValue("id"));
				p.put("parentId", parent == null ? 0 : parent.getIntValue("id"));
				p.put("userId", id);
				p.put("content", content);
				p.put("date", now);
				if (parent == null) {
					int floor = 1;
					for (JSONObject o : posts.values()) {
						if (o.getIntValue("themeId") == p.getIntValue("themeId") && o.getIntValue("parentId") == 0) floor = Math.max(floor, o.getIntValue("floor") + 1);
					}
					p.put("floor", floor);
					p.put("children", new JSONArray());
					theme.put("postCount", theme.getIntValue("postCount") + 1);
				} else {
					parent.getJSONArray("children").add(p.getIntValue("id"));
				}
				posts.put(p.getInteger("id"), p);
				theme.put("last", now);
				res.put("post", (parent == null ? postRow(p) : withUser(p)).toJSONString());
				res.put("result", "success");
				int accepter = req.getIntValue("accepter");
				if (accepter != id && Store.users.get(accepter) != null) {
					JSONObject m = new JSONObject();
					m.put("id", UUID.randomUUID().toString());
					m.put("groupId", theme.getIntValue("id"));
					m.put("sender", id);
					m.put("senderName", user.getString("nickname"));
					m.put("avator", user.getString("avator"));
					m.put("accepter", accepter);
					m.put("content", content);
					m.put("tag", req.getString("tag"));
					m.put("type", 0);
					m.put("date", now);
					m.put("description", "bbsMessage");
					m.put("flag", 0);
					MsgModule.deliver(accepter, "bbsMessage", m);
				}
			}
		} else if ("themeDelete".equals(action) || "postDelete".equals(action)) {
			user = Store.auth(req);
			int uid = user == null ? 0 : user.getIntValue("id");
			boolean admin = user != null && Store.isAdmin(user);
			JSONObject p = posts.get(req.getInteger("postId"));
			if (user == null) {
				res.put("result", "用户验证失败");
			} else if (theme == null || ("postDelete".equals(action) && p == null)) {
				res.put("result", "已经被删除");
			} else if ("themeDelete".equals(action)) {
				if (theme.getIntValue("userId") != uid && !admin) {
					res.put("result", "只能删除自己的动态");
				} else {
					themes.remove(theme.getInteger("id"));
					for (JSONObject o : new ArrayList<JSONObject>(posts.values())) {
						if (o.getIntValue("themeId") == theme.getIntValue("id")) posts.remove(o.getInteger("id"));
					}
					res.put("result", "success");
				}
			} else if (p.getIntValue("userId") != uid && theme.getIntValue("userId") != uid && !admin) {
				res.put("result", "没有权限删除该回复");
			} else {
				posts.remove(p.getInteger("id"));
				JSONObject parent = posts.get(p.getIntValue("parentId"));
				if (parent != null) {
					parent.getJSONArray("children").remove(p.getInteger("id"));
				} else {
					for (Object c : p.getJSONArray("children")) posts.remove(c);
					theme.put("postCount", theme.getIntValue("postCount") - 1);
				}
				res.put("result", "success");
			}
		} else {
			res.put("result", "未知操作");
		}
		return res;
	}

	/** A copy of the row with the display fields of its author. */
	private static JSONObject withUser(JSONObject row) {
		JSONObject r = new JSONObject();
		r.putAll(row);
		r.remove("children");
		JSONObject u = Store.users.get(row.getIntValue("userId"));
		r.put("vip", u == null ? 0 : u.getIntValue("vip"));
		if (u != null) {
			for (String k : new String[] { "nickname", "avator", "value", "role", "sex" }) {
				if (u.get(k) != null) r.put(k, u.get(k));
			}
		}
		return r;
	}

	/** A top-level post row with its replies as "child" and their count. */
	private static JSONObject postRow(JSONObject p) {
		JSONObject r = withUser(p);
		JSONArray child = new JSONArray();
		for (Object c : p.getJSONArray("children")) {
			JSONObject o = posts.get(c);
			if (o != null) child.add(withUser(o));
		}
		r.put("childCount", child.size());
		if (!child.isEmpty()) r.put("child", child.toJSONString());
		return r;
	}
}
