package com.telvitor.cmn.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * ViewPager适配器，页面是调用者持有的View列表
 */
public class MyPagerAdapter extends PagerAdapter {

	private List<View> list;

	public MyPagerAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The page key is the view itself, which instantiateItem returns.
		return view == obj;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The caller's list owns each view. destroyItem only detaches it, so the same view is
		// added again when its page comes back.
		View view = list.get(position);
		((ViewPager) container).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object obj) {
		((ViewPager) container).removeView((View) obj);
	}

}
