// Stand-in for the Youmi ad SDK (not available here): the online-config task. Does nothing.
package net.youmi.android;

import net.youmi.android.onlineconfig.OnlineConfigCallBack;

class OnlineConfigTask implements Runnable {
	OnlineConfigTask(AdManager adManager, String key, OnlineConfigCallBack callBack) {
	}

	public void run() {
	}
}
