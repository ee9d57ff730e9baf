/*
 * Converts between dp and pixels using the display density, and derives pixel sizes from the
 * application's screen width and height, including sizes scaled from a 480-pixel-wide design.
 */
package com.telvitor.cmn.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
	/**
	 * 通过Activity参数，获取每个商品图的最终高度
	 * @return int
	 */
	public static int getShopHeight(Activity c){
		DisplayMetrics DM = new DisplayMetrics();
		c.getWindowManager().getDefaultDisplay().getMetrics(DM);
		float wdip = c.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		// A quarter of the width times 1.65: a 1080-pixel-wide screen gives 270 * 1.65 = 445.5,
		// which truncates to 445.
		float height = wdip / 4 * 1.65f;
		return (int) height;
	}
	/**
	 * 通过Activity参数，获取屏幕宽度
	 * @return int
	 */
	public static int getWip(Activity c){
		DisplayMetrics DM = new DisplayMetrics();
		c.getWindowManager().getDefaultDisplay().getMetrics(DM);
		float wdip = c.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		return (int) wdip;
	}
	
	/**
	 * 通过Activity参数，获取屏幕高度
	 * @return int
	 */
	public static int getHip(Activity c){
		DisplayMetrics DM = new DisplayMetrics();
		c.getWindowManager().getDefaultDisplay().getMetrics(DM);
		float hdip = c.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		return (int) hdip;
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
		// density 2.625 gives 26.25 + 0.5, which is 26.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static int px2dip(Context context,float pxValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue/scale+0.5f);
	}
	
	/**
	 * 得到480的屏幕尺寸适应的情况
	 * @param act
	 * @param size
	 * @return
	 */
	public static int translate(Activity act,float size){
		// Scales a size designed for a 480-pixel-wide screen: 100 on a 1080-pixel screen gives
		// 225.
		float i = getWip(act) * size / 480 ;
		return (int) i;
	}
	

}
