package com.telvitor.cmn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.telvitor.cmn.R;

/**
 * 加载中对话框；构造时不显示，由调用者show/cancel
 */
public class LoadingDialog extends Dialog {
	private String text;

	public LoadingDialog(Context context, String text) {
		super(context, R.style.nzh_dialog);
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The text is applied on the first show, when onCreate runs.
		setContentView(R.layout.cmn_dialog_loading);
		TextView tv = (TextView) findViewById(R.id.cmn_loading_tv);
		tv.setText(text);
	}

}
