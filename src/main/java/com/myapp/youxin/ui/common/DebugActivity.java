/*
 * Collects a feedback text and sends it with the device model, SDK level, release and user id as a
 * "debug" action. The request is posted without a listener, and the page shows a confirmation
 * toast and closes straight away.
 */
package com.myapp.youxin.ui.common;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.utils.CommonUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.utils.ThemeUtil;

public class DebugActivity extends BaseActivity {
	private DebugActivity act;
	private EditText et_content;
	private Button btn_send;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_debug, "问题反馈");
		act = this;
		et_content = (EditText) findViewById(R.id.debug_content);
		btn_send = (Button) findViewById(R.id.debug_send);
		btn_send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String content = et_content.getText().toString().trim();
				// Text that is empty after trimming sends nothing and keeps the page open.
				if (!content.equals("")) {
					Action action = new Action("debug", "common");
					action.put("content", content);
					// Joined with commas, for example a model "X1", SDK "19" and release "4.4"
					// give "X1,19,4.4".
					String mobile = Build.MODEL + "," + Build.VERSION.SDK + ","
							+ Build.VERSION.RELEASE;
					action.put("mobile", mobile);
					action.put("userId", app.getCurrentUser().getId());
					action.put("androidCode",CommonUtil.getAndroidSDKVersion());
					JsonTask task = new JsonTask(action);
					task.post();
					Toast.makeText(act, "问题报告已发送！", Toast.LENGTH_SHORT).show();
					act.finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press event finishes the page; key repeats and other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

}
