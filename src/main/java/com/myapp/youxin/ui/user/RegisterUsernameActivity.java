/*
 * First registration step: accepts a username that is either an 11-digit number or an email-shaped
 * address, asks the server whether it is still free, and on a "success" reply starts the password
 * step with the username as an extra. Input that fails both patterns, a server refusal or a
 * network error all keep the user on this page with a toast.
 */
package com.myapp.youxin.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.ExitApplication;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterUsernameActivity extends BaseActivity {

	private RegisterUsernameActivity act;

	private EditText et_username;
	private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		act = this;
		ThemeUtil.setTheme(this, R.layout.activity_register_username, "注册(1/3)");

		et_username = (EditText) findViewById(R.id.register_username_et);
		btn_next = (Button) findViewById(R.id.register_username_next);

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String username = et_username.getText().toString().trim();

				// The input is trimmed first, so a field holding only spaces counts as empty.
				if (username.length() == 0) {
					Toast.makeText(act, "请输入内容!", Toast.LENGTH_SHORT).show();
				} else {
					boolean check = false;
					// matches() needs the whole string to fit, so the pattern works as if anchored
					// at both ends: "13812345678" passes, "12812345678" fails on the second digit,
					// and a 12-digit number fails on length.
					Pattern p1 = Pattern.compile("^1([3-9])[0-9]{9}"); // 手机

					Matcher m1 = p1.matcher(username);

					boolean b1 = m1.matches();
					if (b1) {
						check = true;
					}

					Pattern p2 = Pattern
							.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");
					Matcher m2 = p2.matcher(username);
					boolean b2 = m2.matches();
					if (b2) {
						check = true;
					}
					if (!check) {
						Toast.makeText(act, "请输入正确的手机号或邮箱号!", Toast.LENGTH_SHORT)
								.show();
					} else {
						checkUserExits(username);
					}
				}

			}

		});

	}

	/**
	 * 检验用户名是否已存在,如果存在则提示用户并返回 如果不存在则跳转到下一个页面
	 */
	private void checkUserExits(final String username) {
		// The server's "result" field doubles as the message: anything other than "success" is
		// shown to the user verbatim and no navigation happens.
		Action action = new Action("checkUserExits", "user");
		action.put("username", username);
		JsonTask task = new JsonTask(action);
		task.showLoading(this, "检验账号是否可用");
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				String result = (String) map.get("result");
				if (!result.equals("success")) {
					Toast.makeText(act, result, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(act, RegisterPwdActivity.class);
					intent.putExtra("username", username);
					act.startActivity(intent);
				}
			}

			@Override
			public void onErr(String json, String err) {
				Toast.makeText(act, "网络连接错误!", Toast.LENGTH_SHORT).show();
			}
		});

	}

}
