package com.myapp.youxin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.server.Server;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test support: starts the backend stand-in once, points the app at it, makes users through the
 * stand-in's own actions, and waits for answers that arrive on other threads.
 */
public class Backend {
	private static int count;
	/** the first registered user (id 1), whom the app treats as an administrator */
	public static JSONObject admin;

	public static synchronized void start() {
		String host = System.getProperty("youxin.test.host", "127.0.0.1");
		System.setProperty("youxin.host", host);
		System.setProperty("youxin.mina.host", host);
		Server.start();
		// a phone with an SD card, so that the app's files stay in Robolectric's own folders
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (admin == null)
			admin = register("管理员", 0);
	}

	/** Posts data to module as the app does and returns the parsed reply. */
	public static JSONObject call(String module, JSONObject data) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + Server.HOST + "/Youxin/" + module).openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(("data=" + URLEncoder.encode(data.toJSONString(), "UTF-8")).getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			return JSON.parseObject(body);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static JSONObject call(String module, String action, Object... keyValues) {
		JSONObject data = new JSONObject();
		data.put("action", action);
		for (int i = 0; i < keyValues.length; i += 2)
			data.put((String) keyValues[i], keyValues[i + 1]);
		return call(module, data);
	}

	/** A new user with password 123456, registered through user/register. */
	public static synchronized JSONObject register(String nickname, int sex) {
		String username = String.format("139%08d", ++count);
		JSONObject res = call("user", "register", "username", username, "password", "123456", "nickname", nickname, "sex", sex, "androidCode", 17);
		return JSON.parseObject(res.getString("user"));
	}

	/** Stores user in the app as the logged-in user, as a login does. */
	public static User loginAs(JSONObject user) {
		User u = JSON.parseObject(user.toJSONString(), User.class);
		MyApp app = MyApp.getApp(RuntimeEnvironment.getApplication());
		app.setUser(u);
		app.setLogin(true);
		return u;
	}

	/** Runs the main looper until condition holds, for at most ten seconds. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/** Pulls list down from its top row, holds it past the long-press time and lets go, as a finger does to refresh it. */
	public static void pullToRefresh(ListView list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1010, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** The text of the pull-to-refresh header of list. */
	public static String header(ListView list) {
		return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
	}

	/** Starts the activity that act started last, as the system would. */
	public static Activity next(Activity act) throws Exception {
		Intent intent = shadowOf(act).getNextStartedActivity();
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
