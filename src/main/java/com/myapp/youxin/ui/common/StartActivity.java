/*
 * Full-screen splash that sets up the local database and then picks the next screen. With no
 * stored user it opens login at once; otherwise, after 1.5 seconds, it updates the login state and
 * opens MyTabActivity, finishing itself in either case.
 */
package com.myapp.youxin.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.myapp.youxin.R;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.db.DBInit;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.user.LoginActivity;
import com.myapp.youxin.utils.IntentUtil;

/**
 * app启动页
 */
public class StartActivity extends Activity {
	private StartActivity act;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		act=this;
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start);
		DBInit db=new DBInit(this);
		// Runs before the stored user is read below.
		db.init();//初始化
		
		User user=BeanData.getUser(act);
		if(user==null){
			IntentUtil.to(act,LoginActivity.class);
			finish();
		}else{
			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// left with back during the splash: nothing opens
					if (!isFinishing())
						toMain();
				}
			}, 1500);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void toMain(){
		// Runs only on the stored-user path, before the tab screen opens.
		UserAction.updateByLogin(this);
		IntentUtil.to(act,MyTabActivity.class);
		act.finish();
	}
}
