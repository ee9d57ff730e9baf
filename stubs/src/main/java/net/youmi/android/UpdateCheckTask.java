// Stand-in for the Youmi ad SDK (not available here): the app-update check task. Does nothing.
package net.youmi.android;

import net.youmi.android.update.CheckAppUpdateCallBack;

class UpdateCheckTask implements Runnable {
	UpdateCheckTask(AdManager adManager, CheckAppUpdateCallBack callBack) {
	}

	public void run() {
	}
}
