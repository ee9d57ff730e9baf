/*
 * Credit-earning screen built on the Youmi SDK: on creation it registers the current user's id
 * with the offers manager and turns on server callbacks, then one button opens the offers wall and
 * the other shows a spot ad.
 */
package com.myapp.youxin.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.myapp.youxin.R;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.telvitor.cmn.utils.ThemeUtil;

import net.youmi.android.nm.sp.SpotManager;
import net.youmi.android.os.OffersManager;

// 积分墙
public class YoumiActivity extends BaseActivity {
	private YoumiActivity act;
	private Button btn_get, btn_log;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		user = MyApp.getApp(this).getCurrentUser();

		ThemeUtil.setImgTheme(this, R.layout.activity_youmi, "免费挣金币");
		// The user id is turned into a string and set as the custom user id before either button
		// can open the wall, so it is already in place.
		OffersManager.getInstance(this).setCustomUserId(user.getId() + "");
		OffersManager.getInstance(this).setUsingServerCallBack(true);
		initView();
	}

	private void initView() {
		btn_get = (Button) findViewById(R.id.youmi_get);
		btn_log = (Button) findViewById(R.id.youmi_log);
		btn_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OffersManager.getInstance(act).showOffersWall();
			}
		});

		btn_log.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spot ad is requested, given image and animation type 2, then shown; null
				// listeners mean no load or display callbacks come back.
				SpotManager.getInstance(act).requestSpot(null);
				SpotManager.getInstance(act).setImageType(2);
				SpotManager.getInstance(act).setAnimationType(2);
				SpotManager.getInstance(act).showSpot(act, null);
			}
		});
	}
}
