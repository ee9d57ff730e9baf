/*
 * A two-button confirmation dialog with a title, a message, and a label for each button. The short
 * constructor fills in default labels for the title and the two buttons. Views are bound and
 * filled in onCreate, which runs on the first show. setOnSelectListener stores the listener, shows
 * the dialog and turns off cancelling, so only the buttons close it. The left button calls
 * onCancel and the right button calls onConfirm, each followed by dismiss.
 */
package com.telvitor.cmn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvitor.cmn.R;

public class SelectDialog extends Dialog {
	private RelativeLayout lay_left;
	private RelativeLayout lay_right;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_left;
	private TextView tv_right;
	private String title;
	private String content;
	private String left;
	private String right;

	private OnSelectListener onSelectListener;

	public void setOnSelectListener(OnSelectListener onSelectListener){
		this.onSelectListener=onSelectListener;
		this.show();
		// With cancelling off, the back key and outside taps do nothing, so every close goes
		// through one of the two listener methods.
		this.setCancelable(false);
	}
	
	/**
	 * Keeps the caller's message and uses fixed Chinese strings for the title and the two buttons.
	 */
	public SelectDialog(Context context, String content) {
		super(context, R.style.nzh_dialog);
		this.content = content;
		this.title = "提示";
		this.left = "取消";
		this.right = "确定";
	}

	public SelectDialog(Context context, String title, String content,
			String left, String right) {
		super(context, R.style.nzh_dialog);
		this.content = content;
		this.title = title;
		this.left = left;
		this.right = right;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select);
		tv_title=(TextView) findViewById(R.id.dialog_select_title);
		tv_content=(TextView) findViewById(R.id.dialog_select_content);
		tv_left=(TextView) findViewById(R.id.dialog_select_tvleft);
		tv_right=(TextView) findViewById(R.id.dialog_select_tvright);
		lay_left=(RelativeLayout) findViewById(R.id.dialog_select_left);
		lay_right=(RelativeLayout) findViewById(R.id.dialog_select_right);
		
		tv_title.setText(title);
		tv_content.setText(content);
		tv_left.setText(left);
		tv_right.setText(right);

		lay_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The listener runs before dismiss, so the dialog is still showing while onCancel
				// executes.
				onSelectListener.onCancel();
				dismiss();
			}
		});
		lay_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// As on the left, onConfirm runs before the dialog is dismissed.
				onSelectListener.onConfirm();
				dismiss();
			}
		});
	}
	
	/**
	 * Exactly one of these methods is called for each button press.
	 */
	public interface OnSelectListener{
		public void onConfirm();
		public void onCancel();
	}
}
