/*
 * Runs the user account requests: it refreshes the stored user by logging in again, edits the
 * profile, changes the avatar, logs out, deletes friends, opens profile cards and uploads the
 * location. Each server call builds an Action; most run it through a JsonTask whose listener
 * updates MyApp's current user, shows a toast or moves to another screen, while exit, deleteFriend
 * and upLoadLocation only post. Actions made with Action.build also carry the current user's
 * credentials.
 */
package com.myapp.youxin.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.listener.LocationListener;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.user.LoginActivity;
import com.myapp.youxin.ui.user.UserActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.bean.FileURL;
import com.telvitor.cmn.dialog.LoadingDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.ui.SuperActivity;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

public class UserAction {

	/**
	 * Replays the login with the stored credentials; any result other than success closes the
	 * activity and opens LoginActivity, otherwise a returned user replaces the stored one.
	 */
	public static void updateByLogin(final Activity act) {

		final MyApp app = MyApp.getApp(act);
		User user = app.getCurrentUser();
		Action action = new Action("login", "user");
		action.put("id", user.getId());
		action.put("username", user.getUsername());
		action.put("password", user.getPassword());

		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				String result = (String) map.get("result");
				if (!result.equals("success")) {
					act.finish();
					IntentUtil.to(act, LoginActivity.class);
				} else {

					String json = (String) map.get("user");
					if (json != null) {
						User user = JSON.parseObject(json, User.class);
						app.setUser(user);
					}
				}
			}

			@Override
			public void onErr(String json, String err) {

			}
		});
	}

	/**
	 * Sends every profile field of user plus the SDK version; the local user is replaced only
	 * after the server answers success, otherwise the result text is shown.
	 */
	public static void editUser(final User user, final BaseActivity act) {

		Action action = Action.build(act, "editUser", "user");
		action.put("userId", user.getId());
		action.put("nickname", user.getNickname());
		action.put("note", user.getNote());
		action.put("adress", user.getAdress());
		action.put("birthday", user.getBirthday());
		action.put("emotion", user.getEmotion());
		action.put("value", user.getValue());
		action.put("avator", user.getAvator());
		action.put("vip", user.getVip());
		action.put("role", user.getRole());
		action.put("androidCode", CommonUtil.getAndroidSDKVersion());
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				String result = (String) map.get("result");
				if ("success".equals(result)) {
					ToastUtil.show(act, "修改成功!");
					MyApp.getApp(act).setUser(user);
				} else {
					ToastUtil.show(act, result);
				}

			}

			@Override
			public void onErr(String json, String err) {
				Toast.makeText(act, "网络错误,修改失败!", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 上传头像
	 */
	public static void setAvatar(final BaseActivity act, final String urlStr) {

		// The FileURL is created first so the same URL goes into the editUser request and later
		// into the upload.
		final FileURL fileUrl = new FileURL("avator", urlStr);

		final MyApp app = MyApp.getApp(act);
		final User user = app.getCurrentUser();
		Action action = Action.build(act, "editUser", "user");
		action.put("userId", user.getId());
		action.put("avator", fileUrl.getUrl());

		JsonTask task = new JsonTask(action);
		task.showLoading(act, "正在上传");
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {

				String result = (String) map.get("result");

				if (!result.equals("success")) {
					ToastUtil.show(act, result);
					return;
				} else {
					// the file goes up only when the profile took the new avatar
					FileTask task = new FileTask(act, fileUrl);
					task.upLoadAvator();
					user.setAvator(fileUrl.getUrl());
					app.setUser(user);
					ToastUtil.show(act, "上传成功!");
				}

			}

			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
			}
		});

	}

	/**
	 * Uses a plain Action, so only the id is sent, without the credentials.
	 */
	public static void exit(MyApp app) {
		Action act = new Action("exit", "user");
		act.put("id", app.getCurrentUser().getId());
		act.post();
	}

	public static void deleteFriend(int friendId, MyApp app) {
		User user = app.getCurrentUser();
		// Action.build already adds the user's id; myId repeats it under the key this request
		// uses.
		Action action = Action.build(app, "deleteFriend", "user");
		action.put("myId", user.getId());
		action.put("friendId", friendId);

		action.post();
	}

	/**
	 * Opens UserActivity with the user passed as a string extra, without any request.
	 */
	public static void toCard(Activity act, String user) {
		Intent intent = new Intent();

		intent.putExtra("user", user);
		intent.setClass(act, UserActivity.class);
		act.startActivity(intent);
	}

	/**
	 * For the current user's own id it logs in again to fetch a fresh copy; for any other id it
	 * loads that user with myId attached.
	 */
	public static void toCard(final SuperActivity act, final int id) {
		new LoadingDialog(act, "正在加载");
		final MyApp app = MyApp.getApp(act);
		User my = app.getCurrentUser();

		Action action;
		if (my.getId() == id) {
			action = new Action("login", "user");
			action.put("username", my.getUsername());
			action.put("password", my.getPassword());
		} else {
			action = new Action("loadUserById", "user");
			action.put("userId", id);
			action.put("myId", my.getId());
		}


		JsonTask task = new JsonTask(action);
		task.showLoading(act, "正在加载");
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				// The response's action field tells which request ran: for login, a missing user
				// leads to LoginActivity, otherwise the fresh user is stored; for loadUserById, a
				// non-success result is shown and stops. Both paths then open the friend data
				// screen with the user JSON.
				String actionName = (String) map.get("action");
				String json = (String) map.get("user");

				if (actionName.equals("login")) {
					if (json == null) {
						act.finish();
						IntentUtil.to(act, LoginActivity.class);
						return;
					}
					app.setUser(JSON.parseObject(json, User.class));
				} else {
					String result = (String) map.get("result");
					if (!result.equals("success")) {
						ToastUtil.show(act, result);
						return;
					}
				}

				IntentUtil.toFriendData(act, json);
			}

			@Override
			public void onErr(String json, String err) {
				JsonTask.showErr(act);
			}
		});
	}
	
	
	/**
	 * Starts a one-time location request; the listener receives an Action already filled by
	 * TcentLocation.buildAction and posts it, while a null result from failure or timeout sends
	 * nothing.
	 */
	public static void upLoadLocation(final Context context) {
 		TcentLocation loc = new TcentLocation(context);
		loc.setListener(new LocationListener() {
			@Override
			public void onLocate(Action action) {
				if(action != null) {
					action.post();
				}				 
  			}
		});
		loc.startLocation();
	}

}
