/*
 * Tab cell built in code from an icon, a title and a point view that starts hidden. The icon is a
 * StateListDrawable, so it shows drawableSelec while the tab is selected and drawable otherwise.
 * setTitleColor and setPoint let the owner restyle the title and show or hide the point.
 */
package com.myapp.youxin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.myapp.youxin.R;

public class TabView extends RelativeLayout {
	private ImageView imageView;
	private View point;
	private TextView tv;

	public TabView(Context context, int drawable, int drawableSelec, String title) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_tab, this);
		imageView = (ImageView) view.findViewById(R.id.view_tab_iv);
		point = view.findViewById(R.id.view_tab_point);
		tv = (TextView) view.findViewById(R.id.view_tab_tv);
		StateListDrawable listDrawable = new StateListDrawable();
		// Order matters: StateListDrawable uses the first matching state, and a selected tab is
		// normally also enabled, so the selected image must be added first.
		listDrawable.addState(SELECTED_STATE_SET, getResources().getDrawable(drawableSelec));
		listDrawable.addState(ENABLED_STATE_SET, getResources().getDrawable(drawable));
		imageView.setImageDrawable(listDrawable);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		tv.setText(title);
		point.setVisibility(GONE);
	}

	public void setTitleColor(int color) {
		tv.setTextColor(color);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE or GONE.
	 */
	public void setPoint(int visibility) {
		point.setVisibility(visibility);
	}
}
