/*
 * Reacts to connectivity broadcasts by asking the system ConnectivityManager for the active
 * network. When one is available it sets the active flag; when none is, it posts a session error
 * through UIHandler carrying a disconnect message.
 */
package com.myapp.youxin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.utils.UIHandler;

/**
 * @description: 网络连接变化接收器
 */
public class ConnectionReceiver extends BroadcastReceiver {
	private boolean active =false;

	@Override
	public void onReceive(Context context, Intent intent) {
		MyApp app = MyApp.getApp(context);
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is up, so the null check comes first,
		// and both a null and an unavailable network fall to the error branch.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (app.getCurrentUser() != null)
				if (active) {
				} else {
				}
			active = true;
		} else {
			UIHandler.notifySession(app, "与服务器断开连接，请检查网络设置", UIHandler.SESSION_ERR);
		}
	}
}
