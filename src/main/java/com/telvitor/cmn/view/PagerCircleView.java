/*
 * A row of page-indicator dots. init rebuilds one child View per page, all sharing one square
 * LayoutParams, and setSelected resets every dot to the plain drawable before marking one as
 * selected.
 */
package com.telvitor.cmn.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telvitor.cmn.R;
import com.telvitor.cmn.utils.ScreenUtil;

public class PagerCircleView extends LinearLayout {

	private int size = 1;
	private Activity act;

	public PagerCircleView(Context c) {
		super(c);
		// The context must be an Activity, since it is cast here and used for the unit conversion
		// and the dot views.
		act = (Activity) c;
	}

	public PagerCircleView(Context c, AttributeSet attr) {
		super(c, attr);
		act = (Activity) c;
	}

	public void init(int size, int padding) {
		this.removeAllViews();
		this.size = size;
		// The converted padding sets the dot's width and height and its left margin, so dots are
		// as far apart as they are wide.
		int wh = ScreenUtil.translate(act, padding);
		LayoutParams lp = new LayoutParams(wh, wh);
		lp.leftMargin = wh;
		for (int i = 0; i < size; i++) {
			View v = new View(act);
			v.setLayoutParams(lp);
			v.setBackgroundResource(R.drawable.pager_circle);
			this.addView(v);
		}
		setSelected(0);
	}

	public int getSize() {
		return size;
	}

	/**
	 *
	 * 描述：选中.
	 *
	 * @param position
	 */
	public void setSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			View pview = getChildAt(i);
			pview.setBackgroundResource(R.drawable.pager_circle);
		}
		// position must name an existing dot, because getChildAt returns null for an index outside
		// 0 to getChildCount()-1.
		View check = getChildAt(position);
		check.setBackgroundResource(R.drawable.pager_circle_selected);
	}
}
