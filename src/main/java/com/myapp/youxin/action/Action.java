/*
 * Request object for the server: build creates one preloaded with the current user's id, username
 * and password, post sends it through a JsonTask, and every request goes to the path from
 * HostUtil.
 */
package com.myapp.youxin.action;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.telvitor.cmn.action.BaseAction;
import com.telvitor.cmn.action.JsonTask;

public class Action extends BaseAction {

	public Action(String act, String module) {
		super(act, module);
	}

	public static Action build(Context context, String act, String module) {
		MyApp app = MyApp.getApp(context);
		User user = app.getCurrentUser();
		Action action = new Action(act, module);
		action.put("id", user.getId());
		action.put("username", user.getUsername());
		action.put("password", user.getPassword());
		return action;
	}

	@Override
	public void post() {
		JsonTask task = new JsonTask(this);
		task.post();
	}

	@Override
	protected String getPath() {
		return HostUtil.getPath();
	}

	/**
	 * Serializes the parameter map to JSON, while decrypt returns the response string unchanged.
	 */
	@Override
	public String encrypt() {
		return JSON.toJSONString(this.map);
	}

	@Override
	public String decrypt(String jsonStr) {
		return jsonStr;
	}

}
