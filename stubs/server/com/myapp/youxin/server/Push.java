// Part of the backend stand-in for the app's server (stubs/server): the push channel on port 8080.
// Each "{<id>}" frame binds its connection to that user and is answered with "{h}".
package com.myapp.youxin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class Push extends IoHandlerAdapter {
	private static final Pattern ID = Pattern.compile("\\{(-?\\d+)\\}");
	private static final Map<Integer, IoSession> sessions = new ConcurrentHashMap<Integer, IoSession>();

	/** Writes the frame to the connection bound to userId; false when that user is offline. */
	public static boolean send(int userId, String json) {
		IoSession s = sessions.get(userId);
		if (s == null || !s.isConnected())
			return false;
		s.write(json);
		return true;
	}

	public static boolean online(int userId) {
		IoSession s = sessions.get(userId);
		return s != null && s.isConnected();
	}

	public static Set<Integer> onlineIds() {
		Set<Integer> ids = new HashSet<Integer>();
		for (Integer id : sessions.keySet()) {
			if (online(id))
				ids.add(id);
		}
		return ids;
	}

	/** Closes the user's connection, as a server does when it restarts. */
	public static void drop(int userId) {
		IoSession s = sessions.get(userId);
		if (s != null)
			s.closeNow();
	}

	/** Forgets the user's connection (user/exit); its next heartbeat binds it again. */
	static void unbind(int userId) {
		sessions.remove(userId);
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		String text = message.toString().trim();
		Matcher m = ID.matcher(text);
		if (m.matches()) {
			int id = Integer.parseInt(m.group(1));
			// a newer connection of the same user replaces the older one
			sessions.put(id, session);
			session.setAttribute("userId", id);
			synchronized (Store.class) {
				JSONObject u = Store.users.get(id);
				if (u != null) {
					u.put("online", 1);
					u.put("active", System.currentTimeMillis());
				}
			}
			session.write("{h}");
		}
		// Any other frame is the client's delivery receipt of a pushed message (a copy of the Msg
		// without content). Pushed messages never wait in an offline queue, so there is nothing to drop.
	}

	@Override
	public void sessionClosed(IoSession session) {
		Object id = session.getAttribute("userId");
		if (id != null && sessions.remove(id, session)) {
			synchronized (Store.class) {
				JSONObject u = Store.users.get(id);
				if (u != null)
					u.put("online", 0);
			}
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		session.closeNow();
	}
}
