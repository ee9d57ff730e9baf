/*
 * Launches the app's screens: each static method builds an explicit Intent aimed at one target
 * activity, puts that screen's arguments in as string or int extras, and starts it from the given
 * activity. Objects and maps are serialised to JSON strings with fastjson first, so the receiver
 * gets plain text under keys such as "user" or "json". The two friend-data methods start their
 * screen for a result with request code 1; the others start without waiting for a result.
 */
package com.myapp.youxin.utils;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.action.HostUtil;
import com.myapp.youxin.model.User;
import com.telvitor.cmn.ui.ContentActivity;
import com.myapp.youxin.ui.common.MyTabActivity;
import com.myapp.youxin.ui.console.ConsoleActivity;
import com.myapp.youxin.ui.msg.DlgGroupActivity;
import com.myapp.youxin.ui.msg.DlgPrivilegeActivity;
import com.myapp.youxin.ui.user.UserActivity;
import com.telvitor.cmn.ui.ImageActivity;
import com.telvitor.cmn.utils.IntentBaseUtil;

import java.util.Map;

public class IntentUtil extends IntentBaseUtil{
	/**
	 * Opens the tab screen, passing the index under "num" for the tab screen to read.
	 */
	public static void toTab(Activity from, int num) {
    	Intent intent = new Intent();
    	intent.putExtra("num", num);
    	intent.setClass(from, MyTabActivity.class);
    	from.startActivity(intent);
    }
	/**
	 * Serialises the User to JSON so it travels under the same "user" key and the same request
	 * code 1 as the String overload below.
	 */
	public static void toFriendData(Activity from,User user){
		Intent intent=new Intent();
		intent.putExtra("user", JSON.toJSONString(user));
		intent.setClass(from, UserActivity.class);
		from.startActivityForResult(intent, 1);
	}
	/**
	 * Takes a user that is already JSON text, so the caller must pass the same format the other
	 * overload produces.
	 */
	public static void toFriendData(Activity from,String user){
		Intent intent=new Intent();
		intent.putExtra("user", user);
		intent.setClass(from, UserActivity.class);
		from.startActivityForResult(intent, 1);
	}
	/**
	 * Image strings come '|'-separated (as split in TweetUtil) and are rewritten with commas
	 * before sending, e.g. "a.jpg|b.jpg" becomes "a.jpg,b.jpg"; currIndex is the zero-based image
	 * to show first.
	 */
	public static void toImage(Activity from,String urls,int count,int currIndex){
		String s = urls.replace("|", ",");
		Intent intent=new Intent();
		intent.putExtra("urls", s);
		intent.putExtra("count", count);
		intent.putExtra("currIndex", currIndex);
		intent.putExtra("cachePath", ".Youxin");
		intent.putExtra("basePath", HostUtil.getImageHost());
		intent.setClass(from, ImageActivity.class);
		from.startActivity(intent);
	}
	/**
	 * Shortcut for a single image: count 1, starting at index 0.
	 */
	public static void toImage(Activity from,String urls){
		toImage(from, urls, 1, 0);
	}
	public static void toUserList(Activity from,Class to,String title){
		Intent intent=new Intent();
		intent.putExtra("title", title);
		intent.setClass(from, to);
		from.startActivity(intent);
	}
	public static void consoleTo(ConsoleActivity act,Class to){
		Intent intent=new Intent();
		intent.setClass(act, to);
		act.startActivity(intent);
	}
	/**
	 * The whole map goes as one JSON string under "json", so the receiving screen must parse it
	 * back.
	 */
	public static void putItemTo(Activity from,Class to,Map<String,Object> item){
		Intent intent=new Intent(from, to);
		intent.putExtra("json", JSON.toJSONString(item));
		from.startActivity(intent);
	}
	public static void toPrivilege(Activity act,String name,String avator){
		Intent intent=new Intent(act, DlgPrivilegeActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("avator", avator);
		act.startActivity(intent);
	}
	public static void toGroup(Activity act,String name){
		Intent intent=new Intent(act, DlgGroupActivity.class);
		intent.putExtra("name", name);
		act.startActivity(intent);
	}
	public static void toContentActivity(Activity act,String title,String content){
		Intent intent=new Intent(act, ContentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		act.startActivity(intent);
	}
}
