/*
 * Wraps a named private SharedPreferences file holding string values. Each write opens a new
 * editor and commits synchronously; getValue returns null for a missing key.
 */
package com.telvitor.cmn.db;

import android.content.Context;
import android.content.SharedPreferences;

public class Share {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Context context;

	public static Share getInstance(Context c,String f) {
		Share s = new Share(c, f);
		return s;
	}

	public Share(Context c, String name) {
		context = c;
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void putValue(String key, String value) {
		editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getValue(String key) {
		String ret = sp.getString(key, null);
		return ret;
	}

	public void clear() {
		editor = sp.edit();
		editor.clear();
		editor.commit();
	}

}
