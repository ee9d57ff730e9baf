/*
 * Reads and writes strings by key in a Share named FILE, opening a new Share on each call. get
 * turns null into an empty string, and clear stores an empty string instead of removing the key.
 */
package com.telvitor.cmn.db;

import android.content.Context;

public class BaseData {

	private static final String FILE = "FILE";

	public static void put(Context context, String key, String value) {
		Share share = new Share(context, FILE);
		share.putValue(key, value);
	}

	public static String get(Context context, String key) {
		Share share = new Share(context, FILE);
		String value = share.getValue(key);
		if(value==null){
			value="";
		}
		return value;
	}
	
	public static void clear(Context context, String key) {
		Share share = new Share(context, FILE);
		share.putValue(key, "");
	}
}
