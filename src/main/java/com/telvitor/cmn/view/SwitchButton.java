package com.telvitor.cmn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 开关按钮：点击切换并通知监听者；setChecked和toggle只改变显示，不通知
 */
public class SwitchButton extends TextView {

	private boolean checked;

	private OnSwitchChangedListener listener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle runs before the callback, so checked already holds the new state.
				toggle();
				if (listener != null) {
					listener.onSwitchChange(SwitchButton.this, checked);
				}
			}
		});
		// Draws the initial off state, since checked starts false.
		refresh();
	}

	public void setOnChangeListener(OnSwitchChangedListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		refresh();
	}

	public void toggle() {
		setChecked(!checked);
	}

	/**
	 * 开：绿底白字"开"；关：灰底深色字"关"
	 */
	private void refresh() {
		setText(checked ? "开" : "关");
		setTextColor(checked ? 0xffffffff : 0xff333333);
		setBackgroundColor(checked ? 0xff2eb82e : 0xffcccccc);
	}

	public interface OnSwitchChangedListener {
		public void onSwitchChange(SwitchButton switchView, boolean isChecked);
	}
}
