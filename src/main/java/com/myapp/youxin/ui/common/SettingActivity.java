/*
 * Settings screen. Sound and vibration switches are stored locally through Setting under the keys
 * "1" and "2". The filter-strangers and mute-strangers switches are sent to the server: on success
 * the cached user is updated, and on any error the switch is flipped back. The screen also counts
 * the files in the image cache, deletes them on a background thread and reports progress through
 * handler. The exit dialog logs out and then either quits every activity tracked by
 * ExitApplication or returns to login.
 */
package com.myapp.youxin.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.db.Setting;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.user.LoginActivity;
import com.myapp.youxin.utils.ExitApplication;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.ListDialog;
import com.telvitor.cmn.img.FileCache;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;
import com.telvitor.cmn.view.SwitchButton;

import java.io.File;
import java.util.Map;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity{

	private Button btn;
	private TextView tv_cache;
	private SettingActivity act;
	private SwitchButton sb_voice;//新消息声音
	private SwitchButton sb_vibrator;//新消息震动
	private SwitchButton sb_filter;//过滤陌生人
	private SwitchButton sb_mute;//屏蔽陌生人
	private RelativeLayout btn_version;//版本更新
	private RelativeLayout btn_advice;//意见反馈
	private RelativeLayout btn_cache;//清理缓存
	/**
	 * Read once in onCreate and used only to set the starting state of the two server-backed
	 * switches.
	 */
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user=app.getCurrentUser();
		act=this;
		ThemeUtil.setTheme(this,R.layout.activity_setting,"设置");
		initView();
	}
	
	private void initView() {
		sb_voice=(SwitchButton) findViewById(R.id.setting_voice);
		sb_vibrator=(SwitchButton) findViewById(R.id.setting_vibrator);
		sb_filter=(SwitchButton)findViewById(R.id.setting_filter);
		sb_mute=(SwitchButton)findViewById(R.id.setting_mute);
		btn_cache=(RelativeLayout) findViewById(R.id.seting_cache_btn);
		btn_version=(RelativeLayout) findViewById(R.id.seting_version_btn);
		btn_advice=(RelativeLayout) findViewById(R.id.seting_advice_btn);
		
		tv_cache=(TextView) findViewById(R.id.seting_cache_title);
		btn=(Button) findViewById(R.id.setting_exit);
		// One listener serves all four switches and dispatches on the view id.
		OnStateChangeListener listener=new OnStateChangeListener();
		sb_voice.setOnChangeListener(listener);
		sb_vibrator.setOnChangeListener(listener);
		sb_filter.setOnChangeListener(listener);
		sb_mute.setOnChangeListener(listener);
		sb_voice.setChecked(Setting.getState("1",act));
		sb_vibrator.setChecked(Setting.getState("2",act));
		// The filter switch is on when the user's filter is 0, while the mute switch is on when
		// the state is 1.
		sb_filter.setChecked(user.getFilter()==0);
		sb_mute.setChecked(user.getState()==1);
		btn_version.setOnClickListener(new OnClickListener() {//更新版本
			@Override
			public void onClick(View v) {
				IntentUtil.to(act,VersionActivity.class);
			}
		});
		btn_advice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.to(act,DebugActivity.class);
			}
		});
		// listFiles returns null when the directory is missing or unreadable, and the label then
		// keeps its layout text.
		String path = FileCache.getDirectory(".Youxin");
		File[] files = new File(path).listFiles();
		if (files!=null) {
			tv_cache.setText("图片缓存       共" + files.length + "个");
		}
		btn_cache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
			}
		});
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
	}
	
	/** 当前状态切换事件监听者 */
	private class OnStateChangeListener implements
			SwitchButton.OnSwitchChangedListener {
		public void onSwitchChange(SwitchButton switchView, boolean isChecked) {
			int id = switchView.getId();
			switch (id) {
			case R.id.setting_voice: // 声音
				Setting.setState("1", isChecked,act);
				break;
			case R.id.setting_vibrator: // 震动
				Setting.setState("2", isChecked,act);
				break;
			case R.id.setting_mute: // 是否屏蔽陌生人
				changeMute(isChecked,switchView);
				break;
			case R.id.setting_filter: // 是否过滤陌生人
				changeFilter(switchView,isChecked);
				break;
			}

		}
	}
	private void changeFilter(final SwitchButton switchView,boolean check) { // 过滤陌生人
		// The mapping is inverted: turning the switch on sends filter=0, and turning it off sends
		// 1.
		final int temp=check?0:1;
		Action action=Action.build(this,"editMsgFilter","user");
		action.put("filter",temp);
		action.put("userId", app.getCurrentUser().getId());
		JsonTask task=new JsonTask(action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				String result=(String) map.get("result");
				// Any result other than "success" is shown as a toast, and toggle puts the switch
				// back to its previous position.
				if(!result.equals("success")){
					ToastUtil.show(act, result);
					switchView.toggle();
				}else{
					// The cached user is changed only after the server confirms.
					User user=app.getCurrentUser();
					user.setFilter(temp);
					app.setUser(user);
				}
			}
			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
				switchView.toggle();
			}
		});
	}

	private void changeMute(final boolean check,final SwitchButton switchView) {
		// Unlike the filter switch, on maps directly to state 1 and off to 0.
		final int temp=check?1:0;
		Action action=Action.build(this,"setState","user");
		action.put("state", temp);
		JsonTask task=new JsonTask(action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				String result=(String) map.get("result");
				if(!result.equals("success")){
					ToastUtil.show(act, result);
					switchView.toggle();
				}else{
					User user=app.getCurrentUser();
					user.setState(temp);
					app.setUser(user);
				}
			}
			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
				switchView.toggle();
			}
		});
	}

	/**
	 * 弹出退出程序？
	 */
	private void showExitDialog() {
		String btns[] = new String[] { "退出程序", "切换账号", "取消" };
		ListDialog dialog = new ListDialog(this, "退出", btns);
		dialog.setOnListClickListener(new ListDialog.OnListClickListener() {
			@Override
			public void onClick(String text) {
				if (text.equals("退出程序")) {
					// Both choices log out through UserAction.exit first. Quitting then closes all
					// tracked activities, while switching accounts clears the login flag and opens
					// LoginActivity.
					UserAction.exit(app);
					finish();
					ExitApplication.getInstance().exit();// 退出
				} else if (text.equals("切换账号")) {
					UserAction.exit(app);
					finish();
					app.setLogin(false);
					IntentUtil.to(act, LoginActivity.class);
				}
			}
		});
	}

	/**
	 * 清理图片缓存
	 */
	private void clearCache() {
		// Files are deleted off the main thread, and each label change goes through updateCacheUI,
		// which posts to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = FileCache.getDirectory(".Youxin");
				File[] files = new File(path).listFiles();
				if (files == null) {
					return;
				}
				int i = 0;
				for (File file : files) {
					i++;
					if (file.exists()) {
						file.delete();
						// i counts files visited, so size is how many remain. With 3 files the
						// label shows 2, then 1, then 0 (清理完毕). A file that no longer exists is
						// skipped without an update.
						int size = files.length - i;
						updateCacheUI(size);
					}
				}
			}
		}).start();
	}

	private void updateCacheUI(final int size) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (size == 0) {
					tv_cache.setText("清理完毕    剩余" + size + "个文件");
				} else {
					tv_cache.setText("正在清理..剩余" + size + "个文件");
				}
			}
		});
	}
	/**
	 * Static helper for other screens: it turns the given TextView into a 设置 link that opens this
	 * activity.
	 */
	public static void initBtn(final Activity act,TextView tv_set){
		tv_set.setText("设置");
		tv_set.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IntentUtil.to(act, SettingActivity.class);
			}
		});
	}
}
