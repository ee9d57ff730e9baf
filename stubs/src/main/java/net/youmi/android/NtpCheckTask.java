// Stand-in for the Youmi ad SDK (not available here): the network-time check task. Does nothing.
package net.youmi.android;

import net.youmi.android.onlineconfig.ntp.NtpResultListener;

class NtpCheckTask implements Runnable {
	NtpCheckTask(AdManager adManager, int year, int month, int day, NtpResultListener listener) {
	}

	public void run() {
	}
}
