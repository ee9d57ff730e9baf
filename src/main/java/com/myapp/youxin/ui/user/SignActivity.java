/*
 * Sign-in and level page: shows the last sign-in, coin balance, level and upgrade cost, allows one
 * sign-in per six-hour window measured from the stored timestamp, and spends coins on a level-up
 * after a confirmation dialog. Successful server replies update the shared current user through
 * app.setUser. A background thread sends a message every second while isRun is true, and the
 * handler rewrites the time label with the wait left until the next sign-in. A SpotManager ad is
 * shown on create and is passed the pause, stop and destroy events.
 */
package com.myapp.youxin.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import net.youmi.android.nm.sp.SpotManager;

public class SignActivity extends BaseActivity {

	private SignActivity act;

	private TextView tv_time;
	private TextView tv_value;
	private TextView tv_sign_text;
	private RelativeLayout btn_sign;
	private TextView tv_lv;
	private TextView tv_nextlv;
	private Button btn_uplv;
	private User user;
	private int nextlv;
	private long time;
	/**
	 * Controls the ticking thread; onDestroy clears it, so the loop ends within about one sleep of
	 * a second.
	 */
	private boolean isRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		isRun = true;
		user = app.getCurrentUser();
		ThemeUtil.setTheme(this, R.layout.activity_sign, "等级/签到");
		time = user.getSign();
		initView();
		timeCounter();
		// The ad types are set before showSpot so the ad is shown with them.
		SpotManager.getInstance(act).setImageType(2);
		SpotManager.getInstance(act).setAnimationType(2);
		SpotManager.getInstance(act).showSpot(act, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRun = false;
		SpotManager.getInstance(this).onDestroy();
	}

	public void initView() {
		tv_time = (TextView) findViewById(R.id.sign_tv_time);
		tv_value = (TextView) findViewById(R.id.sign_tv_value);
		tv_sign_text = (TextView) findViewById(R.id.sign_btn_text);
		btn_sign = (RelativeLayout) findViewById(R.id.sign_btn_sign);
		btn_uplv = (Button) findViewById(R.id.sign_uplv);
		tv_nextlv = (TextView) findViewById(R.id.sign_nextlv);
		tv_lv = (TextView) findViewById(R.id.sign_lv);

		// 21600000 ms is six hours; a sign-in within the last six hours leaves the button
		// disabled.
		if (System.currentTimeMillis() - time < 21600000) {
			btn_sign.setEnabled(false);
			tv_sign_text.setText("已签到");
		} else {
			btn_sign.setEnabled(true);
			tv_sign_text.setText("签到");
		}

		// A time of 0 means no sign-in yet; the ticking handler replaces this label on its first
		// message.
		if (time == 0) {
			tv_time.setText("上次签到：你还没签过到!");
		} else {
			tv_time.setText("上次签到：" + getTime(time));
		}
		tv_value.setText("金币：" + user.getValue());

		btn_sign.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_sign.setEnabled(false);
				tv_sign_text.setText("正在签到");
				sign();
			}
		});

		final int lv = user.getLv();

		tv_lv.setText("我的等级: " + lv);

		// Local cost formula: below level 5 it doubles, 10·2^lv (level 0 costs 10, level 4 costs
		// 160); from level 5 it grows linearly, 10·(lv+20) (level 5 costs 250). After an upgrade
		// the server's value replaces it.
		if (lv < 5) {
			nextlv = 10 * (int) Math.pow(2, lv);
		} else {
			nextlv = 10 * (lv + 20);
		}
		tv_nextlv.setText("LV" + lv + "-LV" + (lv + 1) + ":  -" + nextlv);

		btn_uplv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Once there are too few coins the button stays disabled; a successful upgrade, or
				// a sign-in that brings enough coins, turns it back on.
				if (user.getValue() < nextlv) {
					btn_uplv.setEnabled(false);
					Toast.makeText(act, "金币不足", Toast.LENGTH_SHORT).show();
				} else {
					showUpLv();
				}

			}
		});
	}

	// 连接服务器签到
	private void sign() {
		Action action = new Action("sign", "user");
		action.put("id", user.getId());
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				String result = (String) map.get("result");
				if (!result.equals("success")) {
					ToastUtil.show(act, result);
				} else {
					String msg = (String) map.get("msg");
					ToastUtil.show(act, msg);
					// The reply must hold "value" as an Integer and "sign" as a Long; the new sign
					// time also moves the six-hour window the handler counts down.
					int value = (Integer) map.get("value");
					tv_sign_text.setText("已签到");
					time = (Long) map.get("sign");
					tv_value.setText("金币：" + value);
					user.setSign(time);
					user.setValue(value);
					app.setUser(user);
					// A sign-in whose new balance covers the cost turns the upgrade button back
					// on.
					if (value >= nextlv) {
						btn_uplv.setEnabled(true);
					}
				}
			}

			@Override
			public void onErr(String json, String err) {
				Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT).show();
				btn_sign.setEnabled(true);
			}
		});
	}

	// 升级
	private void upLv() {
		Action action = new Action("upLV", "user");
		action.put("userId", user.getId());
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				String result = (String) map.get("result");
				if (!result.equals("success")) {
					ToastUtil.show(act, result);
				} else {
					ToastUtil.show(act, "升级成功!");
					// From here on the cost comes from the server, not from the formula in
					// initView.
					nextlv = (Integer) map.get("nextlv");
					int value = (Integer) map.get("value");
					int lv = (Integer) map.get("lv");
					user.setValue(value);
					user.setLv(lv);
					app.setUser(user);

					tv_lv.setText("我的等级: " + lv);
					tv_nextlv.setText("LV" + lv + "-LV" + (lv + 1) + ":  -"
							+ nextlv);
					tv_value.setText("金币：" + user.getValue());
					// Re-enabled after a success because confirming in showUpLv disabled it.
					btn_uplv.setEnabled(true);
					btn_uplv.setText("升级");
				}
			}

			@Override
			public void onErr(String json, String err) {
				Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT).show();
				btn_uplv.setEnabled(true);
			}
		});
	}

	/**
	 * 是否要升级
	 */
	public void showUpLv() {
		// Confirming starts the upgrade request and disables the button; cancelling leaves
		// everything as it was.
		SelectDialog dialog = new SelectDialog(this, "升级将消耗一定的金币，确认升级吗?");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {

			@Override
			public void onConfirm() {
				upLv();
				btn_uplv.setEnabled(false);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * 时间戳转化为字符串时间
	 */
	public String getTime(long time) {
		// 减去8小时, 使时长在GMT+8时区下按HH:mm:ss显示
		Date date = new Date(time - 28800000);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		String _time = format.format(date);
		return _time;
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			long now = System.currentTimeMillis();
			// Wait left = last sign-in + six hours − now, clamped at 0; a sign-in two hours ago
			// leaves 14400000 ms, which getTime's offset shows as 04:00:00.
			long differ = time + 21600000 - now;
			if (differ < 0) {
				differ = 0;
			}
			tv_time.setText("还剩 " + getTime(differ) + " 可再次签到");
		}
	};

	public void timeCounter() {
		// 开启计时器
		Thread td = new Thread(new Runnable() {

			@Override
			public void run() {
				while (isRun) {
					Message msg = new Message();
					// The Handler was created on the main thread, so handleMessage runs there and
					// may update views even though this loop runs on its own thread.
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		});

		td.start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		SpotManager.getInstance(this).onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SpotManager.getInstance(this).onStop();
	}

}
