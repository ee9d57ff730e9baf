/*
 * Share screen with a text box and a button. A tap saves the text and calls the server's
 * updateVersion action in the common module with the app version and the current user's id. A
 * loading dialog that cannot be cancelled stays up until either callback dismisses it.
 */
package com.myapp.youxin.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.utils.VersionUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.LoadingDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

//分享
public class ShareActivity  extends BaseActivity{

	private ShareActivity act;
	private EditText et;
	private Button btn;
	/**
	 * Holds the box's text from the last tap and stays empty until the first tap.
	 */
	private String coment="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act=this;
		ThemeUtil.setTheme(this, R.layout.activity_share, "分享");
		initView();
	}
	private void initView(){
		et=(EditText) findViewById(R.id.share_content);
		btn=(Button) findViewById(R.id.share_btn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				coment=et.getText().toString();
				share();
			}
		});
	}
	private void loadImage(){
		
	}
	private void share(){
		User user=MyApp.getApp(act).getCurrentUser();
		final Dialog dialog = new LoadingDialog(act, "正在加载");
		dialog.show();
		// Cannot be cancelled, so the screen stays blocked until the task calls back.
		dialog.setCancelable(false);
		String now_version = VersionUtil.getAppVersionName(act);
		Action action=new Action("updateVersion", "common");
		action.put("version", now_version);
		action.put("id", user.getId());
		JsonTask task=new JsonTask(action);
		task.start(new TaskListener() {
			
			@Override
			public void onExecute(Map<String, Object> map) {
				dialog.dismiss();
				// The version field is a JSON string, and when present its url property is read
				// from it.
				String json=(String) map.get("version");
				if (json!=null) {
					String s=(String) JSON.parseObject(json).get("url");
				}
			}
			
			@Override
			public void onErr(String json, String err) {
				dialog.dismiss();
				ToastUtil.show(act,"网络连接错误");
			}
		});
	}
}
