/*
 * Handles each heartbeat broadcast, but only while MyApp has a current user. When both MyApp
 * activity flags are false, it closes the Client connection and posts a session error. It then
 * sends the user's id wrapped in braces, so id 42 becomes "{42}". Finally it clears the flag that
 * matches the beat's "name" extra, so the next beat sees it false unless something sets it again.
 */
package com.myapp.youxin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.myapp.youxin.mina.Client;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.utils.UIHandler;

/**
 * @description: 心跳广播接收器
 */
public class HeartReceiver extends BroadcastReceiver {
	private MyApp app;
	public static final String ACTION = "Heart";
	public static final String HEART = "heart";
	public static final String UIHEART = "UIHeart";

	@Override
	public void onReceive(Context context, Intent intent) {
		app = MyApp.getApp(context);
		if (app.getCurrentUser() != null) {
			String name = intent.getStringExtra("name");
			if (!app.isActive() && !app.isUiActive()) {
				Log.d("out", "发送失败，断开连接..");
				Client.close();
				UIHandler.notifySession(app, "与服务器断开连接，正在尝试重连", UIHandler.SESSION_ERR);
			}
			String msg = "{" + app.getCurrentUser().getId() + "}";
			Client.send(app, msg);

			// Any name other than HEART, UIHEART included, clears the UI flag instead of the
			// periodic one.
			if (name.equals(HEART)) {
				app.setActive(false);
			} else {// 用户交互触发的心跳
				app.setUiActive(false);
			}
		}
	}
}
