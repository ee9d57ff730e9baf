/*
 * Sends messages to screens through handlers registered in MyApp under fixed names. Each method
 * looks up one name and does nothing when no handler is registered, so a call made while that
 * screen isn't listening is simply dropped. Some messages carry a text in obj or a what code; the
 * rest send what 0.
 */
package com.myapp.youxin.utils;

import android.os.Handler;
import android.os.Message;

import com.myapp.youxin.myapp.MyApp;

public class UIHandler {
	/**
	 * Values with these names are available as the what code for notifySession and the tab code
	 * for notifyTab.
	 */
	public static final int SESSION_MSG = 0;
	public static final int SESSION_CONN = 1;
	public static final int SESSION_ERR = 2;
	
	public static final int TAB_SESSION_VISIABLE = 3;
	public static final int TAB_SESSION_GONE = 4;
	public static final int TAB_THEME_VISIABLE = 5;
	public static final int TAB_THEME_GONE = 6;
	
	public static void notifyUI(MyApp appen,String content){
		Handler handler = appen.getHandler("BaseActivity");
		if(handler!=null){
			// Only obj is set, so the handler receives what 0 and the text in obj.
			Message message = new Message();
			message.obj = content;
			handler.sendMessage(message);
		}
	}
	public static void notifySession(MyApp appen,String err,int what){
		Handler handler = appen.getHandler("SessionActivity");
		if(handler!=null){
			Message message = new Message();
			message.what = what;
			message.obj = err;
			handler.sendMessage(message);
		}
	}
	public static void notifyTab(MyApp appen,int tab){
		Handler handler = appen.getHandler("MyTabActivity");
		if(handler!=null){
			// The tab value goes as the message's what with no obj.
			handler.sendEmptyMessage(tab);
		}
	}
	
	public static void notifyTweet(MyApp appen){
		Handler handler = appen.getHandler("TweetActivity");
		if(handler!=null){
			handler.sendEmptyMessage(0);
		}
	}
	public static void notifyPrivilege(MyApp appen){
		Handler handler = appen.getHandler("DlgPrivilegeActivity");
		if(handler!=null){
			handler.sendEmptyMessage(0);
		}
	}
	public static void notifyGroup(MyApp appen){
		Handler handler = appen.getHandler("DlgGroupActivity");
		if(handler!=null){
			handler.sendEmptyMessage(0);
		}
	}
	public static void notifyRoom(MyApp appen){
		Handler handler = appen.getHandler("DlgRoomActivity");
		if(handler!=null){
			handler.sendEmptyMessage(0);
		}
	}
}
