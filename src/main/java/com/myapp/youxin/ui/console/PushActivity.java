/*
 * Sends a one-tap greeting push. The send button captures the message and shows a confirmation
 * dialog about the coin cost, and on confirm push sends a "push" request with sender id, content
 * and sex. The radio group keeps sex in step with the selection: 0 for male, 1 for female, null
 * for all. The initial selection follows the current user's sex, and the "all" choice is offered
 * only when the user's admin value is negative.
 */
package com.myapp.youxin.ui.console;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

public class PushActivity extends BaseActivity {
	private RadioGroup rg;
	private RadioButton rb_female, rb_male, rb_all;
	private Button btn_push;
	private EditText et_content;
	/**
	 * An Integer so that null can mean no sex filter when the "all" button is chosen.
	 */
	private Integer sex = 1;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_push, "一键打招呼");

		// initView must run first so the radio listener is attached before setChecked below, which
		// updates sex through it.
		initView();
	
		user = app.getCurrentUser();
		// A user sex of 0 checks the male button (sex 0); any other value checks the female button
		// (sex 1).
		if(user.getSex() == 0){
			rb_male.setChecked(true);
		}
		else{
			rb_female.setChecked(true);
		}
		
		// Example: admin 0 or 5 hides "all"; only a negative admin value leaves it visible.
		if(user.getAdmin() >= 0){
			rb_all.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
		btn_push = (Button) findViewById(R.id.push_send);
		et_content = (EditText) findViewById(R.id.push_content);
		rg = (RadioGroup) findViewById(R.id.push_sex);
		rb_female = (RadioButton) findViewById(R.id.push_female);
		rb_male = (RadioButton) findViewById(R.id.push_male);
		rb_all = (RadioButton) findViewById(R.id.push_all);
		
		btn_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is captured at click time, so edits made while the dialog is open are
				// not sent; empty content is not rejected.
				final String content = et_content.getText().toString();
				SelectDialog dialog = new SelectDialog(act, "一键打招呼只会消耗你50金币，确认打招呼啊吗?");
				dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
					@Override
					public void onConfirm() {
						push(content);
					}
					@Override
					public void onCancel() {}
				});
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(rb_male.getId() == checkedId) sex = 0;
				else if(rb_female.getId() == checkedId) sex = 1;
				else sex = null;
			}
		});
	}
	
	public void push(String content){
		Action action = Action.build(act, "push", "msg");
		action.put("sender", user.getId());
		action.put("content", content);
		action.put("sex", sex);
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				String result = (String) map.get("result");
				if(!"success".equals(result)){
					ToastUtil.show(act, result);
				}
				else{
					ToastUtil.show(act, "一键打招呼成功");
					// The field is cleared only on success, so after a failure the text remains
					// for another try.
					et_content.setText("");
				}
			}
			
			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
			}
		});
	}
}
