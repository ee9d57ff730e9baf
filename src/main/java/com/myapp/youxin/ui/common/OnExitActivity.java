package com.myapp.youxin.ui.common;

import android.view.KeyEvent;

import com.myapp.youxin.utils.ExitApplication;
import com.telvitor.cmn.utils.ToastUtil;

/**
 * 四个Tab页的基类:按两次返回键退出程序
 */
public class OnExitActivity extends BaseActivity {
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events from a held key are ignored, so holding Back does not count as two
		// presses.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// exitTime starts at 0, so the first press always shows the hint; a second press
			// within 2000 ms exits.
			if (System.currentTimeMillis() - exitTime > 2000) {
				ToastUtil.show(act, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				ExitApplication.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
