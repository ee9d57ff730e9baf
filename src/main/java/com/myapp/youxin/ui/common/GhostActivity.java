/*
 * Plays a full-screen text scan that types lines one character at a time, with every number drawn
 * at random. A background thread builds the text in a StringBuilder and sends a snapshot to the
 * main-thread handler after each character. If any direction is flagged, it then blinks a warning
 * every 200 ms until onStop clears isRun.
 */
package com.myapp.youxin.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.myapp.youxin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 演示闹鬼效果
 * 
 */
public class GhostActivity extends BaseActivity {
	private TextView tv;
	private ScrollView scroll;
	private GhostActivity act;
	// 假设每次测试8个方向
	private String[] diretion = { "正东", "正南", "正西", "正北", "东南", "西南", "东北", "西北" };
	/**
	 * Written on the main thread in onStop and read by the worker's blink loop; volatile makes the
	 * change visible there.
	 */
	private volatile boolean isRun = true;

	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		act = this;
		setContentView(R.layout.activity_ghost);
		tv = (TextView) findViewById(R.id.ghost_tv);
		scroll = (ScrollView) act.findViewById(R.id.ghost_scroll);
		start();
	}

	protected void onStop() {
		isRun = false;
		super.onStop();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			tv.setText(str);
			// Scrolls to the fixed offset 1000 on each update, so newly typed lines stay in view.
			scroll.scrollTo(0, 1000);
		}
	};

	private void update(String str) {
		Message msg = new Message();
		msg.obj = str;
		// Each message carries a String copy from sb.toString(), so the main thread never reads
		// the builder the worker keeps changing.
		handler.sendMessage(msg);
	}

	private void start() {
		new Thread(new Runnable() {
			public void run() {
				startWait();
			}
		}).start();
	}

	private void startWait() {
		Random r = new Random();
		StringBuilder sb = new StringBuilder();
		refresh(sb, "悠信正在检测附近的鬼,请稍后...");
		sb.append("\r\n");
		refresh(sb, "正在扫描附近100m内异常电磁波感应强度...");
		sb.append("\r\n");
		List<Ghost> list = new ArrayList<Ghost>();
		for (int i = 0; i < diretion.length; i++) {
			final String dire = diretion[i];
			// Both values fall in 1 to 99.
			int d = r.nextInt(99) + 1;
			int gs = r.nextInt(99) + 1;
			String metion = "不必惊慌";
			// For example d=60, gs=40 gives 安全, d=20, gs=80 gives 危险, and anything else keeps
			// 不必惊慌.
			if (d > 50 && gs < 50)
				metion = "安全";
			else if (d < 30 && gs >= 70)
				metion = "危险";
			refresh(sb, "检测到" + dire + "方向异常波感应强度" + gs + "gs,距离" + d + "米...——" + metion);
			sb.append("\r\n");
			Ghost g = new Ghost(dire, gs, d);
			list.add(g);
			sleep(200);
		}
		sb.append("\r\n");
		refresh(sb, "正在扫分析描数据...");
		sb.append("\r\n");
		List<Ghost> result = new ArrayList<Ghost>();
		for (Ghost ghost : list) {
			// Only gs above 50 with d below 50 is examined; speed falls in 0.1 to 1.09 and wd in
			// 0.0 to 0.9 in steps of 0.1, so 0.6 to 0.9 flag a ghost.
			if (ghost.gs > 50 && ghost.d < 50) {
				float speed = r.nextInt(100) / 100f + 0.1f;
				float wd = r.nextInt(10) / 10f;
				String metion = "";
				if (wd > 0.5) {
					metion = "有鬼！！！";
					ghost.speed = speed;
					result.add(ghost);
				}
				refresh(sb, ghost.dire + "方向异常感应稳定性" + wd + ",速度" + speed + "m/s..." + metion);
				sb.append("\r\n");
			}
		}
		sb.append("\r\n");
		refresh(sb, "正在扫分析结果...");

		for (Ghost ghost : result) {
			sb.append("\r\n");
			refresh(
					sb,
					"你的" + ghost.dire + "方向有鬼,现在距离你" + ghost.d + "米，正以"
							+ ghost.speed + "m/s的速度向你靠近");
		}
		sb.append("\r\n\r\n");
		if (result.size() > 0) {
			// The text is captured before the warning is typed, so the loop can alternate between
			// showing it without and with the warning.
			String tmp = sb.toString();
			String str = "警告:你现在的处境十分危险，请尽快采取措施，你可以选择立刻离开此地，越远越好。或果断地扔了手机保平安!!";
			refresh(sb, str);
			int i = 0;
			while (isRun) {
				i++;
				Message msg = new Message();
				if (i % 2 == 0)
					msg.obj = tmp + "\r\n" + str;
				else
					msg.obj = tmp;
				handler.sendMessage(msg);
				sleep(200);
			}
		} else {
			refresh(sb, "分析完毕:你的附近暂时没有鬼，请继续使用悠信，或买个会员压压惊。");
		}
	}

	/**
	 * Pauses one second, then adds one character every 100 ms, so a 20-character line takes about
	 * three seconds.
	 */
	private void refresh(StringBuilder sb, String str) {
		sleep(1000);
		char[] cs = str.toCharArray();
		for (Character c : cs) {
			sb.append(c);
			update(sb.toString());
			sleep(100);
		}
	}

	private void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one direction's drawn strength and distance; speed is set only for directions flagged
	 * as having a ghost.
	 */
	class Ghost {
		String dire;
		float speed;
		int gs;
		int d;

		public Ghost(String dire, int gs, int d) {
			this.dire = dire;
			this.gs = gs;
			this.d = d;
		}
	}
}
