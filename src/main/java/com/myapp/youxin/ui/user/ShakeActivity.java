/*
 * Shake-to-match screen: a detected shake sends the text typed in the field to the server, and the
 * reply shows either a matched user's card or a message panel. After each reply, start is called
 * on the detector again one second later, or at once on a network error, unless the stopped flag
 * says the activity is in the background. A button fills the text field with a topic fetched from
 * the server. Tapping a shown card stores the matched user's id through BeanData and hands their
 * nickname and avatar to IntentUtil.toPrivilege.
 */
package com.myapp.youxin.ui.user;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.listener.ShakeDetector;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ScreenUtil;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ShakeActivity extends BaseActivity {

	private ShakeActivity act;
	private LinearLayout layout_load;
	private LinearLayout layout_card;
	private LinearLayout layout_no;
	private TextView tv_no;
	private ImageView iv_hand;
	private TextView tv_city;
	private TextView tv_nickname;
	private TextView tv_distance;
	private ImageView iv_avator;
	private User user;
	private ShakeDetector shake;
	private EditText et;
	private Button btn;
	private ImageView parent;
	private Animation an;

	/**
	 * Holds the one sound loaded in onCreate, which onResult plays by sample ID 1; it is released
	 * in onDestroy.
	 */
	private SoundPool soundPool;
	// true between onStop and onRestart, so a late answer or delayed restart leaves detection off
	private boolean stopped;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		ThemeUtil.setTheme(this, R.layout.activity_shake, "摇一摇");
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundPool.load(this, R.raw.match, 1);
		init();
	}

	private void init() {
		parent = (ImageView) findViewById(R.id.shake_parent);
		layout_load = (LinearLayout) findViewById(R.id.shake_layout_load);
		layout_card = (LinearLayout) findViewById(R.id.shake_card);
		layout_no = (LinearLayout) findViewById(R.id.shake_no);
		iv_hand = (ImageView) findViewById(R.id.shake_iv_hand);
		tv_city = (TextView) findViewById(R.id.shake_city);
		tv_no = (TextView) findViewById(R.id.shake_no_text);
		tv_nickname = (TextView) findViewById(R.id.shake_nickname);
		tv_distance = (TextView) findViewById(R.id.shake_distance);
		iv_avator = (ImageView) findViewById(R.id.shake_avator);
		et = (EditText) findViewById(R.id.shake_et);
		btn = (Button) findViewById(R.id.shake_btn);

		// The loading panel stays hidden until a shake starts a request.
		layout_load.setVisibility(View.GONE);
		iv_hand.setImageResource(R.drawable.anim_shake_hand);

		// The cast only works because the drawable was set from anim_shake_hand on the previous
		// line; that resource must be an animation list.
		AnimationDrawable anihand = (AnimationDrawable) iv_hand.getDrawable();
		anihand.start();

		layout_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// user stays null until the first successful match, so taps before then do
				// nothing.
				if (user != null) {
					BeanData.setFriendId(act, user.getId());
					IntentUtil.toPrivilege(act, user.getNickname(),
							user.getAvator());
				}

			}

		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled until either callback in loadContent turns it back on,
				// so only one topic request runs at a time.
				btn.setEnabled(false);
				loadContent();
			}

		});

		shake = new ShakeDetector(this);
		shake.registerOnShakeListener(new ShakeDetector.OnShakeListener() {

			@Override
			public void onShake() {
				shake();
			}
		});
		shake.start();
	}

	private Bitmap getBitmap(Bitmap bitmap) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		float wp = ScreenUtil.getWip(this);
		float hp = ScreenUtil.getHip(this) - statusBarHeight;
		float wb = bitmap.getWidth();
		float hb = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(wp / wb, hp / hb);
		Bitmap image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return image;

	}

	/**
	 * Every shake first clears the previous card or message and shows the loading panel, whatever
	 * the outcome will be.
	 */
	private synchronized void shake() {
		layout_no.setVisibility(View.GONE);
		iv_hand.setVisibility(View.GONE);
		layout_card.setVisibility(View.GONE);
		layout_load.setVisibility(View.VISIBLE);

		// The text is used up: the field is cleared on each shake, so the next shake needs new
		// text.
		final String content = et.getText().toString();
		et.setText("");
		// Empty text never reaches the server; a local map with a non-"success" result goes
		// through onResult, so the sound, the message panel and the delayed restart happen as for
		// a refusal from the server.
		if (content.length() == 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("result", "你还没有填写上方的互动内容喔^_^");
			onResult(map);
		} else {
			Action action = new Action("shake", "user");
			action.put("userId", app.getCurrentUser().getId());
			action.put("content", content);

			JsonTask task = new JsonTask(action);
			task.start(new TaskListener() {

				@Override
				public void onExecute(Map<String, Object> map) {
					onResult(map);
				}

				@Override
				public void onErr(String json, String err) {
					// An error skips onResult, so detection resumes at once without the one-second
					// delay.
					if (!stopped)
						shake.start();
				}
			});
		}
	}

	// 获取摇一摇的话题
	private void loadContent() {
		Action action = new Action("loadSayHello", "user");
		// The topic request is keyed by the current user's sex.
		action.put("sex", app.getCurrentUser().getSex());

		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				btn.setEnabled(true);
				String result = (String) map.get("result");
				if (!result.equals("success")) {
					ToastUtil.show(act, result);
				} else {
					String word = (String) map.get("word");
					et.setText(word);
				}
			}

			@Override
			public void onErr(String json, String err) {
				btn.setEnabled(true);
				ToastUtil.show(act, err);
			}
		});

	}

	/**
	 * The restart is scheduled before the result is inspected, so detection resumes in both
	 * branches.
	 */
	private void onResult(Map<String, Object> map) {
		soundPool.play(1, 1, 1, 0, 0, 1);
		layout_load.setVisibility(View.GONE);
		restart();
		String result = (String) map.get("result");
		if (!result.equals("success")) {
			layout_no.setVisibility(View.VISIBLE);
			an = AnimationUtils.loadAnimation(act, R.anim.in_from_bottom);
			layout_no.setAnimation(an);
			tv_no.setText(result);
		} else {
			layout_card.setVisibility(View.VISIBLE);
			an = AnimationUtils.loadAnimation(act, R.anim.in_from_bottom);
			layout_card.setAnimation(an);
			user = JSON.parseObject((String) map.get("user"), User.class);
			// The location is split on "-" into two parts: "A-B" gives province A and city B,
			// shown joined after the prefix; index 1 requires at least one hyphen.
			String provice = user.getLocation().split("-")[0];
			String city = user.getLocation().split("-")[1];
			tv_city.setText("来自" + provice + city);
			// Divided by 1000 and shown with "km", so 2500 is displayed as 2.5km.
			float distance = user.getDistance() / 1000f;
			tv_distance.setText("相距:" + distance + "km");
			tv_nickname.setText(user.getNickname());
			ImgLoader.loadAvator(act, iv_avator, user.getAvator());
		}

	}

	// 一秒后重新开始检测摇动
	private void restart() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Checked when the delayed task runs rather than when it is posted, so a stop
				// during the one-second wait still leaves detection off.
				if (!stopped)
					shake.start();
			}
		}, 1000);
	}

	@Override
	protected void onRestart() {
		// The flag is cleared before start so later callbacks may restart detection again.
		stopped = false;
		shake.start();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		// The flag is set before stopping, so any pending callback that checks it will not start
		// detection again.
		stopped = true;
		shake.stop();
		super.onStop();
	}

}
