/*
 * Handles sign-in. onCreate builds a full-screen form without a title bar, pre-fills it from the
 * last stored user, and wires the login and register buttons. A login click trims both fields,
 * check rejects empty ones with a toast, and login sends a "login" action through JsonTask. On a
 * "success" result the returned user JSON becomes a User on the app object, messages are loaded,
 * and the tab screen opens while this activity finishes. Any other result, or an error, is shown
 * as a toast.
 */
package com.myapp.youxin.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.MessageAction;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.common.MyTabActivity;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

public class LoginActivity extends Activity {

	/**
	 * Self reference for the anonymous listeners and callbacks, where this would mean the listener
	 * object.
	 */
	private LoginActivity act;
	private EditText et_username;
	private EditText et_password; 
	private Button btn_login;
	private Button btn_register;
	/**
	 * Trimmed field values, overwritten on every login click.
	 */
	private String username;
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act=this;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_login);
		
		btn_login=(Button)findViewById(R.id.login_btn_login);
		et_username =(EditText)findViewById(R.id.login_et_username);
		et_password=(EditText)findViewById(R.id.login_et_password);
		btn_register=(Button)findViewById(R.id.login_btn_register);
		
		btn_login.setOnClickListener(new LoginListener());
		//填充上次登陆的用户名或密码
		User user=BeanData.getUser(this);
		// Null when no user was stored, which leaves both fields empty.
		if(user!=null){
			et_username.setText( user.getUsername());
			et_password.setText(user.getPassword());
		}
		
		
		btn_register.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.to( act,RegisterUsernameActivity.class);
				// Finishing removes the login screen, so backing out of registration does not
				// return here.
				finish();				
			}
		});

	}


	private class LoginListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			username = et_username.getText().toString().trim();
			password = et_password.getText().toString().trim();
			// login is only called when check passes; check has already shown a toast for the
			// first empty field.
			if (check(username, password)) {
				try {
					login(username, password);
				} catch (Exception e) {
					ToastUtil.show(act, "方法调用异常");
				}catch(Error e){
					ToastUtil.show(act,"方法调用错误");
				}
			}
		}
	}

	/**
	 * 登录
	 */
	public void login(String username,String password){
		Action action=new Action("login","user");
		action.put("username", username);
		action.put("password", password);
		JsonTask task=new JsonTask(action);
		// A loading dialog tied to this activity is shown while the request runs.
		task.showLoading(this, "正在登录");
		task.start(new TaskListener() {
			
			@Override
			public void onExecute(Map<String, Object> map) {
				// A missing result key is reported as a literal message, and nothing else happens.
				if(map.get("result")==null){
					ToastUtil.show(act, "result null");
					return;
				}
				String result=(String)map.get("result");
				// Any result other than the exact string success is shown as is, as an error
				// message.
				if(!result.equals("success")){
					ToastUtil.show(act, result);
				}else{
					// The user arrives as a JSON string under the user key and is parsed with
					// fastjson.
					String json=(String)map.get("user");
					User user=JSON.parseObject(json,User.class);
					MyApp app=MyApp.getApp(act);
					app.setUser( user);
					
					// Runs after setUser, so the user is already on the app object when messages
					// load.
					MessageAction.loadAllMsg(app, "login");
					
					IntentUtil.to( act,MyTabActivity.class);
					act.finish();
				}
			}
			
			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
			}
		});
	}

	/**
	 * Returns true only when both trimmed values are non-empty. The username is checked first, so
	 * when both are empty only the username toast appears.
	 */
	private boolean check(String username, String password) {
		boolean result = false;
		if (username.equals("")) { // 判断用户名是否为空
			Toast.makeText(this, "请输入用户名 !", Toast.LENGTH_SHORT).show();
		} else if (password.equals("")) { // 判断密码是否为空
			Toast.makeText(this, "请输入密码!", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		
		return result;
	}
}
