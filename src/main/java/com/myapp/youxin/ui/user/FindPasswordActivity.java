/*
 * Shows the find-password screen: onCreate only applies the shared theme helper to its layout and
 * title, and nothing else is wired here.
 */
package com.myapp.youxin.ui.user;

import android.os.Bundle;

import com.myapp.youxin.R;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.utils.ThemeUtil;

public class FindPasswordActivity extends BaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this,R.layout.activity_find_password,"找会密码");

	}

}
