// Stand-in for the Youmi ad SDK (not available here): app-update info.
package net.youmi.android.update;

import android.content.Context;

public class AppUpdateInfo {
	public AppUpdateInfo(Context context, String info) {
	}
}
