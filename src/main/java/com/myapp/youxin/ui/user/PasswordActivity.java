/*
 * Changes the current user's password. The edit button trims both fields and rejects a new
 * password shorter than six characters with a toast. Otherwise it sends an "editPassword" action
 * with the user id and the old and new values. On a success result the user is asked to sign in
 * again, the activity finishes, the app is marked logged out, and the login screen opens. Any
 * other result, or an error, is shown as a toast.
 */
package com.myapp.youxin.ui.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

public class PasswordActivity extends BaseActivity {

	private PasswordActivity act;
	private Button btn_edit;
	private EditText et_old;
	private EditText et_new;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act=this;
		ThemeUtil.setTheme(this,R.layout. activity_password,"修改密码");	
		initView();
	}


	public void initView(){
		et_old=(EditText)findViewById(R.id.password_old);
		et_new=(EditText)findViewById(R.id.password_new);
		btn_edit=(Button)findViewById( R.id.password_edit);
		
		btn_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String old=et_old.getText().toString().trim();
				String _new=et_new.getText().toString().trim();
				// Length is counted after trimming, so "abc123" (6) passes while " abc12 " (5
				// after trim) is rejected. The old password is not checked here.
				if(_new.length()<6){
					Toast.makeText(act, "密码必须大于6位！", Toast.LENGTH_SHORT).show();
				}else{
					Action action=new Action("editPassword","user");
					action.put("id", app.getCurrentUser().getId());
					action.put("old", old);
					action.put("new", _new);
					JsonTask task=new JsonTask(action);
					task.start(new TaskListener() {
						
						@Override
						public void onExecute(Map<String, Object> map) {
							String result=(String)map.get( "result");
							// Any result other than the exact string success is shown as the error
							// text.
							if(!result.equals("success")){
								ToastUtil.show(act,result);
							}else{
								ToastUtil.show( act, "密码修改成功，请重新登录!");
								act.finish();
								// Login state is cleared before the login screen opens, so that
								// screen starts from a logged-out app.
								app.setLogin(false);
								IntentUtil.to( act,LoginActivity.class);
							}
						}
						
						@Override
						public void onErr(String json, String err) {
							ToastUtil.show(act, err);
						}
					});
				}			
			}
		});
		
	}	
}
