/*
 * Handles MINA events for one connection; Client gives each new connector a fresh instance. Every
 * received message is turned into a string and handed to a new Dispatcher built with the app and
 * that session. The sent, closed and exception events only log after the adapter's default
 * handling.
 */
package com.myapp.youxin.mina;

import android.util.Log;

import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.net.Dispatcher;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;

public class ClientHandler extends IoHandlerAdapter {

	private IoSession session;
	private MyApp app;

	public ClientHandler(MyApp app) {
		this.app = app;
	}

	@Override
	public void sessionOpened(IoSession session) {
		this.session = session;
		Log.d("out", "连接打开");
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		super.exceptionCaught(session, cause);
		Log.d("out", "发送异常");
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		Dispatcher d = new Dispatcher(app, session);
		d.dispense(message.toString(), session);
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		Log.d("out", "已发送:" + message);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
		Log.d("out", "连接关闭");
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
		// Runs before the session opens: 4 MiB (4,194,304 bytes) socket and read buffers, which
		// also caps the body length JsonDecoder accepts; SO_LINGER 0 makes close drop unsent data
		// instead of waiting.
		SocketSessionConfig cfg = (SocketSessionConfig) session.getConfig();
		cfg.setReceiveBufferSize(1024 * 1024 * 4);
		cfg.setReadBufferSize(1024 * 1024 * 4);
		cfg.setMaxReadBufferSize(1024 * 1024 * 4);
		cfg.setKeepAlive(true); // 保持连接
		cfg.setSoLinger(0);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		super.sessionIdle(session, status);
	}
}
