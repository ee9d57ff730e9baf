// Stand-in for the Youmi ad SDK (not available here): interstitial (spot) ads.
// Shows nothing.
package net.youmi.android.nm.sp;

import android.content.Context;

public class SpotManager {
	private static SpotManager instance = new SpotManager();

	public static SpotManager getInstance(Context context) {
		return instance;
	}

	public void requestSpot(Object listener) {
	}

	public void setImageType(int type) {
	}

	public void setAnimationType(int type) {
	}

	public void showSpot(Context context, Object listener) {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
