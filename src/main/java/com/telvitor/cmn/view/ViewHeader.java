/*
 * A header bar with a title and a text button, inflated from R.layout.view_header. init sets both
 * texts and the button's click listener, and setBtnText later changes only the label.
 */
package com.telvitor.cmn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvitor.cmn.R;

public class ViewHeader extends RelativeLayout {
	private TextView tv_title, tv_btn;
	private Context c;

	public ViewHeader(Context context, AttributeSet attr) {
		super(context, attr);
		c = context;
		View v = LayoutInflater.from(c).inflate(R.layout.view_header, this);
		tv_title = (TextView) v.findViewById(R.id.view_header_title);
		tv_btn = (TextView) v.findViewById(R.id.view_header_btn);
	}

	public void init(String title, String btn, OnClickListener listener) {
		tv_title.setText(title);
		tv_btn.setText(btn);
		// The button does nothing until init runs, because the constructor sets no listener.
		tv_btn.setOnClickListener(listener);
	}

	public void setBtnText(String btn) {
		tv_btn.setText(btn);
	}
}
