/*
 * Compound layout that inflates R.layout.view_icon into itself and finds its label and image,
 * which the caller then fills in one init call.
 */
package com.telvitor.cmn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvitor.cmn.R;

public class IconView extends RelativeLayout {
	private TextView tv;
	private ImageView iv;

	public IconView(Context c, AttributeSet attr) {
		super(c, attr);
		View v = LayoutInflater.from(c).inflate(R.layout.view_icon, this);
		tv = (TextView) v.findViewById(R.id.view_icon_tv);
		iv = (ImageView) v.findViewById(R.id.view_icon_iv);

	}

	/**
	 * resuId must be a drawable resource id; both views are replaced on each call.
	 */
	public void init(String string, int resuId) {
		tv.setText(string);
		iv.setImageResource(resuId);
	}

}
