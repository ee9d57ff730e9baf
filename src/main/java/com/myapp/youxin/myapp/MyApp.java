/*
 * Serves as the single Application object that holds app-wide state: running and UI flags, the
 * login flag, the current user, the notice Setting and a map of Handlers keyed by activity name.
 * getApp reaches it from any Context. onCreate builds the Setting and starts the ad SDK, so
 * getNocite returns null until onCreate has run.
 */
package com.myapp.youxin.myapp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.db.Setting;
import com.myapp.youxin.model.User;

import java.util.HashMap;
import java.util.Map;

import net.youmi.android.AdManager;
import net.youmi.android.nm.sp.SpotManager;
import net.youmi.android.os.OffersManager;

public class MyApp extends Application {
	
	private boolean active;//程序是否在允许
	
	private boolean uiActive;//ui是否在允许
	
	private User user;

	private Setting nocite;
	
	/**
	 * Keyed by name; register replaces any Handler already stored under the same name, and
	 * getHandler returns null for a name never registered or already removed.
	 */
	private Map<String, Handler> handlers;
	
	private boolean login;
	
    private static final String APP_ID = "YOUR_APP_ID";
	
	private static final String APP_SERECT = "YOUR_APP_SECRET";
	 
	
	public MyApp(){
		super();
		handlers = new HashMap<String, Handler>();
		active = true;
		uiActive = true;
		login = false;
	}
	
	/**
	 * Casts the application context, so it throws ClassCastException unless the manifest declares
	 * this class as the application.
	 */
	public static MyApp getApp(Context context){
		MyApp app = (MyApp)context.getApplicationContext();
		return app;
	}
	
	public boolean isUiActive() {
		return uiActive;
	}

	public void setUiActive(boolean uiActive) {
		this.uiActive = uiActive;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Loads the user from BeanData once and caches it; while the load yields null, each call tries
	 * again.
	 */
	public User getCurrentUser() {
		if (user == null) {
			user = BeanData.getUser(this);
		}
		return user;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		nocite = new Setting(this);
		AdManager.getInstance(this).init(APP_ID, APP_SERECT, true);
	    OffersManager.getInstance(this).onAppLaunch();
	    SpotManager.getInstance(this).requestSpot(null);
	}

	public Setting getNocite() {
		return nocite;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	/**
	 * A null user clears the memory copy only. The stored JSON is left as it was, so getCurrentUser
	 * still finds the last saved user after a restart.
	 */
	public void setUser(User user) {
		this.user = user;
		if(user != null){
			String json = JSON.toJSONString(user);
			BeanData.setUser(json, this);
		}
	}
	
	public void register(String activity, Handler handler){
		handlers.put(activity, handler);
	}
	
	public void unRegister(String activity){
		handlers.remove(activity);
	}
	
	public Handler getHandler(String activiey){
		 return handlers.get(activiey);
	}
	
	
	
}
