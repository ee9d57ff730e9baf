/*
 * Row of page-indicator dots. init adds one dot per page, sizes and centres the row through its
 * FrameLayout parent's params, and highlights the first dot. setSelected later moves the
 * highlight. init needs the view attached to a FrameLayout, because it casts the existing layout
 * params.
 */
package com.myapp.youxin.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.myapp.youxin.R;
import com.myapp.youxin.utils.ScreenUtil;

public class PagerCircleView extends LinearLayout {
	private Activity act;
	private int size = 1;

	public PagerCircleView(Context context) {
		super(context);
		act = (Activity) context;
	}

	public PagerCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
	}

	public void init(int size) {
		this.size = size;
		int width = ScreenUtil.translate(act, 10.0F);
		// One LayoutParams instance is shared by all dots: each dot is square, with a left margin
		// equal to its width.
		LayoutParams param = new LayoutParams(width, width);
		param.leftMargin = width;
		for (int i = 0; i < size; i++) {
			View view = new View(act);
			view.setLayoutParams(param);
			view.setBackgroundResource(R.drawable.pager_circle);
			addView(view);
		}
		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) this.getLayoutParams();
		// The row width always leaves room for five dot-plus-margin slots, whatever size is: width
		// 20 gives 200. The margin centres that width within ScreenUtil.getWip.
		fp.width = width * 5 * 2;
		fp.leftMargin = (int) ((ScreenUtil.getWip(act) - fp.width) / 2.0F);
		this.setLayoutParams(fp);
		setSelected(0);
	}

	public int getSize() {
		return size;
	}

	/**
	 * index must name an existing dot; all dots are reset before one is highlighted.
	 */
	public void setSelected(int index) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setBackgroundResource(R.drawable.pager_circle);
		getChildAt(index).setBackgroundResource(R.drawable.pager_circle_selected);
	}
}
