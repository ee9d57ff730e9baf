// Stand-in for the Youmi ad SDK (not available here): the offers wall.
// Shows nothing and pays nothing (points 0).
package net.youmi.android.os;

import android.content.Context;

public class OffersManager {
	private static OffersManager instance = new OffersManager();

	public static OffersManager getInstance(Context context) {
		return instance;
	}

	public void onAppLaunch() {
	}

	public void setCustomUserId(String userId) {
	}

	public void setUsingServerCallBack(boolean using) {
	}

	public void showOffersWall() {
	}
}
