package com.myapp.youxin.mina;

import android.util.Log;

import com.myapp.youxin.action.MessageAction;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.utils.UIHandler;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class Client {
	private static IoSession session;
	private static ProtocolCodecFilter codecFilter;

	private static ProtocolCodecFilter getCodecFilter() {
		if (codecFilter == null)
			codecFilter = new ProtocolCodecFilter(new JsonCodecFactory(Charset
					.forName("UTF-8")));
		return codecFilter;
	}

	private static final Object lock = new Object();

	/**
	 * Connecting runs on a background thread so that the blocking connect does not hold up the
	 * caller. The threads connect one at a time, and one that finds a connected session leaves it.
	 */
	private static void open(final MyApp app) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					if (session == null || !session.isConnected())
						setSession(app);
				}
			}
		}).start();
	}

	public static void close() {
		if (Client.session != null)
			Client.session.close(true);
		Client.session = null;
	}

	private static IoConnector connector = new NioSocketConnector();

	/**
	 * Disposes of any previous connector first, so repeated reconnects do not pile up selector
	 * threads.
	 */
	private static void setSession(MyApp app) {
		if(connector!=null)
			connector.dispose();
		connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(8000);
		connector.getFilterChain().addLast("codec", getCodecFilter());
		ClientHandler handler = new ClientHandler(app);
		connector.setHandler(handler);
		String host = System.getProperty("youxin.mina.host", "203.0.113.10");
		try {
			ConnectFuture cf = connector.connect(new InetSocketAddress(host,
					8080));
			// Blocks for at most the 8000 ms connect timeout; getSession throws if the connect
			// failed, which lands in the catch.
			cf.awaitUninterruptibly();
			session = cf.getSession();
			// The first frame sent after connecting is the user id wrapped in braces.
			String data = "{"+app.getCurrentUser().getId()+"}";
			session.write(data);
			app.setActive(true);
			UIHandler.notifySession(app, "", UIHandler.SESSION_CONN);
			MessageAction.loadAllMsg(app, "mina succsss");
		} catch (Exception e) {
			MessageAction.loadAllMsg(app, "mina fail"+e.getMessage()+"   "+e.getLocalizedMessage());
			Log.d("out", "" + e.getMessage());
		}
	}

	/**
	 * With no connected session the message is dropped and only a reconnect is started; the caller
	 * has to resend it.
	 */
	public static synchronized void send(MyApp app, String json) {
		if (session != null && session.isConnected()) {
			session.write(json);
			Log.d("out", json);
		} else {
			open(app);
		}
	}
}
