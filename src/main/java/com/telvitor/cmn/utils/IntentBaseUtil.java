/*
 * Starts activities with explicit Intents, optionally carrying extras, and opens the album picker
 * with startActivityForResult so that the caller gets the chosen photos back.
 */
package com.telvitor.cmn.utils;

import android.app.Activity;
import android.content.Intent;

import com.telvitor.cmn.photo.AlbumActivity;
import com.telvitor.cmn.photo.PhotoActivity;
import com.telvitor.cmn.ui.ContentActivity;

public class IntentBaseUtil {
	
	public static void to(Activity from,Class to){
		Intent intent = new Intent();
		intent.setClass(from, to);
		from.startActivity(intent);
	}
	
	/**
	 * The value travels as a String extra, which the target reads with getStringExtra(key).
	 */
	public static void to(Activity from,Class to,String key,String value){
		Intent intent = new Intent();
		intent.putExtra(key, value);
		intent.setClass(from, to);
		from.startActivity(intent);
	}
	
	/**
	 * AlbumActivity receives max as an int extra, and the result comes back to
	 * act.onActivityResult tagged with reqCode.
	 */
	public static void toPhotoActivity(Activity act, int reqCode,int max) {
		Intent intent = new Intent(act, AlbumActivity.class);
		intent.putExtra("max", max);
		act.startActivityForResult(intent, reqCode);
	}
	
	public static void toPhotoActivity(Activity act,int max) {
		Intent intent = new Intent(act, AlbumActivity.class);
		intent.putExtra("max", max);
		// The request code is PhotoActivity.OK, so the caller's onActivityResult must match that
		// constant.
		act.startActivityForResult(intent , PhotoActivity.OK);
	}
	
	public static void toContentActivity(Activity act, String title, String content) {
		Intent intent = new Intent(act, ContentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		act.startActivity(intent);
	}

}
