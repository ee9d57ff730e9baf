/*
 * Second registration step: checks the two password fields and, when they agree, forwards the
 * intent that started this screen to the nickname step with the password added. The earlier step's
 * "username" extra travels along because that same intent object is reused.
 */
package com.myapp.youxin.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.myapp.youxin.R;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.ExitApplication;
import com.telvitor.cmn.utils.ThemeUtil;

public class RegisterPwdActivity extends BaseActivity {

	private RegisterPwdActivity act;

	private EditText et_pwd1;
	private EditText et_pwd2;
	private Button btn_next;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		act = this;
		ThemeUtil.setTheme(act, R.layout.activity_pwd_confirm, "注册(2/3)");

		et_pwd1 = (EditText) findViewById(R.id.register_pwd_et1);
		et_pwd2 = (EditText) findViewById(R.id.register_pwd_et2);
		btn_next = (Button) findViewById(R.id.register_pwd_next);

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwd1 = et_pwd1.getText().toString().trim();
				String pwd2 = et_pwd2.getText().toString().trim();
				// The checks run in order and only the first failure shows a message; trimmed
				// lengths 6 to 31 pass, so 5 fails the first check and 32 fails the second.
				if (pwd1.length() < 6) {
					Toast.makeText(act, "密码至少为6个长度!", Toast.LENGTH_SHORT).show();
				} else if (pwd1.length() >= 32) {
					Toast.makeText(act, "密码最长为32个长度!", Toast.LENGTH_SHORT).show();
				} else if (!(pwd1.equals(pwd2))) {
					Toast.makeText(act, "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
				} else {
					password = pwd1;
					// Reusing getIntent keeps the extras already on it; setClass only changes the
					// target.
					Intent intent = act.getIntent();
					intent.setClass(act, RegisterNickActivity.class);
					intent.putExtra("password", password);
					act.startActivity(intent);
				}
			}

		});
	}

}
