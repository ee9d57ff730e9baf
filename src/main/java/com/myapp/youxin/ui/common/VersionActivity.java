/*
 * Shows the installed version name and offers two actions: the debug button opens the debug
 * screen, and tapping the update label hands the new-version label to VersionUtil for an update
 * check.
 */
package com.myapp.youxin.ui.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.utils.IntentUtil;
import com.myapp.youxin.utils.VersionUtil;
import com.telvitor.cmn.utils.ThemeUtil;

public class VersionActivity extends BaseActivity {
	private VersionActivity act;
	private Button btn_debug;
	private TextView tv_now, tv_new, tv_update;
	private String now_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		ThemeUtil.setTheme(this, R.layout.activity_version, "版本信息");
		initView();
	}

	public void initView() {
		tv_now = (TextView) findViewById(R.id.version_tv_now);
		tv_new = (TextView) findViewById(R.id.version_tv_new);
		tv_update = (TextView) findViewById(R.id.version_tv_update);
		btn_debug = (Button) findViewById(R.id.version_btn_debug);

		// The version name is read once when the screen is built and not refreshed while it stays
		// open.
		now_version = VersionUtil.getAppVersionName(act);
		tv_now.setText(now_version);

		btn_debug.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				IntentUtil.to(act, DebugActivity.class);
			}
		});
		tv_update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VersionUtil.updateVersion(act, tv_new);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event closes the screen; held-key repeats (repeat count above 0)
		// and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
