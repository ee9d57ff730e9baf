/*
 * Shows a static help screen by handing its layout and the title 帮助说明 to ThemeUtil.setTheme.
 */
package com.myapp.youxin.ui.common;

import android.os.Bundle;

import com.myapp.youxin.R;
import com.telvitor.cmn.utils.ThemeUtil;

public class HelpActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_help, "帮助说明");
	}

}
