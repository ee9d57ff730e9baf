/*
 * Records blocked user ids in a Share store named "BlackList", mapping each id to the time it was
 * blocked; contain treats an id as blocked while its value is non-null.
 */
package com.myapp.youxin.db;

import android.content.Context;

import com.telvitor.cmn.db.Share;

public class BlackList {

	public static void put(Context c, int id) {
		Share s=new Share(c,"BlackList");
		s.putValue(id+"", System.currentTimeMillis()+"");
	}
	
	public static void remove(Context c,int id){
		Share s=new Share(c,"BlackList");
		s.putValue(id+"", null);
	}
	
	public static boolean contain(Context c,int id){
		Share s=new Share(c,"BlackList");
		return s.getValue(id+"")!=null;
	}

}
