/*
 * A progress dialog that shows itself as soon as it is built and cannot be cancelled. update
 * writes the percentage, rounded to one decimal, into the title and dismisses the dialog once
 * progress passes 99.
 */
package com.telvitor.cmn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvitor.cmn.R;

import java.math.BigDecimal;

public class DownLoadDialog extends Dialog {
	private ProgressBar pb;
	private TextView tv_title;

	public DownLoadDialog(Context context) {
		super(context, R.style.nzh_dialog);
		// Showing the dialog here runs onCreate, so pb and tv_title are bound before any update
		// call.
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_down);
		setCancelable(false);
		tv_title = (TextView) findViewById(R.id.dialog_down_title);
		pb = (ProgressBar) findViewById(R.id.dialog_down_progress);
		tv_title.setText("正在下载..0%");
	}

	public void update(float progress) {
		BigDecimal bigProgress = new BigDecimal(progress);
        // Half-up rounding to one decimal, so 42.37 shows as "42.4%".
        bigProgress=bigProgress.setScale(1, BigDecimal.ROUND_HALF_UP);
        double cmp = bigProgress.doubleValue();
		tv_title.setText("正在下载.."+cmp+"%");
		// For example, 99.5 still shows "99.5%" in the title, but the bar is set to 100 and the
		// dialog is dismissed.
		if(progress>99){
			progress=100;
			this.dismiss();
		}
		pb.setProgress((int)progress);
	}

}
