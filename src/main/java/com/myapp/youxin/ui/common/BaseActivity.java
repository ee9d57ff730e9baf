/*
 * Base activity that stores itself and the MyApp instance and registers its Handler with MyApp
 * under the shared NAME key. It also opens DBUser, DBSession and DBMsg helpers for subclasses to
 * use. Since every subclass uses the same key, registration is repeated on resume and released on
 * destroy. Messages posted to the handler are shown as toasts.
 */
package com.myapp.youxin.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.myapp.youxin.db.DBMsg;
import com.myapp.youxin.db.DBSession;
import com.myapp.youxin.db.DBUser;
import com.myapp.youxin.myapp.MyApp;
import com.telvitor.cmn.ui.SuperActivity;
import com.telvitor.cmn.utils.ToastUtil;

/**
 * Activity基类
 */
public class BaseActivity extends SuperActivity {
	public static final String NAME = "BaseActivity";
	protected BaseActivity act;
	protected MyApp app;

	// 自定义的Handler，每个Activity未必一定会有Handler，这里只是写法而已
	public Handler handler = new Handler() {
		// 此handler会从子线程中得到信息,此段代码在UI线程中
		public void handleMessage(Message msg) {
			// msg.obj goes straight to ToastUtil as the toast content. act is set in onCreate
			// before the handler is registered, so it is non-null by the time messages arrive.
			ToastUtil.show(act, msg.obj);
		}
	};

	protected DBUser dbUser;

	public DBUser getDbUser() {
		return dbUser;
	}

	public void setDbUser(DBUser dbUser) {
		this.dbUser = dbUser;
	}

	protected DBSession dbSession;

	public DBSession getDbSession() {
		return dbSession;
	}

	public void setDbSession(DBSession dbSession) {
		this.dbSession = dbSession;
	}

	protected DBMsg dbMsg;

	public DBMsg getDbMsg() {
		return dbMsg;
	}

	public void setDbMsg(DBMsg dbMsg) {
		this.dbMsg = dbMsg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		app = MyApp.getApp(act);
		app.register(NAME, handler);

		// Each activity instance builds its own helpers, and subclasses reach them through the
		// fields or getters once super.onCreate has returned.
		dbUser = new DBUser(this);
		dbSession = new DBSession(this);
		dbMsg = new DBMsg(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the activity; repeats from a held key go to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Uses the same shared key as onCreate; it is released only while it still holds this
		// activity's handler, so an activity shown again keeps it.
		if (app.getHandler(NAME) == handler)
			app.unRegister(NAME);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity shown again takes the shared key back from the one that was above it.
		app.register(NAME, handler);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
