package com.telvitor.cmn.ui;

import android.app.Activity;
import android.os.Handler;

/**
 * Activity基类，handler在UI线程中执行子线程投递的操作
 */
public class SuperActivity extends Activity {

	/**
	 * Created during construction on the UI thread, so it posts to that thread's Looper.
	 */
	public Handler handler = new Handler();

}
