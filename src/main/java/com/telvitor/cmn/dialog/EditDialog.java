package com.telvitor.cmn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvitor.cmn.R;

/**
 * 输入对话框：左按钮关闭，右按钮把输入的文字交给OnEditListener
 */
public class EditDialog extends Dialog {
	private String title;
	private String content;
	private String left;
	private String right;
	private OnEditListener onEditListener;

	/**
	 * 空输入框，按钮为"取消"和"确定"
	 */
	public EditDialog(Context context, String title) {
		// Argument order is content, then title: the empty string is the initial input and title
		// is the heading.
		this(context, "", title, "取消", "确定");
	}

	/**
	 * content是输入框的初始文字
	 */
	public EditDialog(Context context, String content, String title,
			String left, String right) {
		super(context, R.style.nzh_dialog);
		this.content = content;
		this.title = title;
		this.left = left;
		this.right = right;
	}

	/**
	 * 设置监听即显示对话框
	 */
	public void setOnEditListener(OnEditListener onEditListener) {
		// Because show comes only after the listener is stored, the listener is always set before
		// the right button can be pressed.
		this.onEditListener = onEditListener;
		this.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmn_dialog_edit);
		final EditText et = (EditText) findViewById(R.id.cmn_edit_et);
		TextView tv_left = (TextView) findViewById(R.id.cmn_edit_left);
		TextView tv_right = (TextView) findViewById(R.id.cmn_edit_right);
		((TextView) findViewById(R.id.cmn_edit_title)).setText(title);
		et.setText(content);
		tv_left.setText(left);
		tv_right.setText(right);
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then passes the field's text, which may be empty.
				dismiss();
				onEditListener.onFinish(et.getText().toString());
			}
		});
	}

	public interface OnEditListener {
		public void onFinish(String content);
	}
}
