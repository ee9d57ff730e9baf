/*
 * Screen-size helpers: read the app's display metrics for the width and height in pixels, and
 * convert between dp and px using the display density.
 */
package com.myapp.youxin.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
	/**
	 * Returns 1.65 times a quarter of the screen width, truncated; e.g. width 1080 gives
	 * 1080/4*1.65 = 445.5, returned as 445.
	 */
	public static int getShopHeight(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float hdip = activity.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels/4f*1.65f;
		return (int)hdip;
	}
	public static int getWip(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float wdip = activity.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
		return (int)wdip;
	}
	public static int getHip(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float hdip = activity.getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;
		return (int)hdip;
	}
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 15dp gives 22.5 +
	 * 0.5 = 23.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Scales a size laid out for a 480-pixel-wide screen to the real width: width 1080 and size 20
	 * give 1080*20/480 = 45.
	 */
	public static int translate(Activity act,float size){
		float s = ScreenUtil.getWip(act)*size/480;
		return (int)s;
	}
}
