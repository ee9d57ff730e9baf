/*
 * Shows the rank list using the shared user-row layout of BaseUserAdapter. It overrides only
 * setItem, which puts the 1-based rank inside the sex badge, colours that badge by sex, and writes
 * level and coin count on the extra line.
 */
package com.myapp.youxin.adapter;

import com.myapp.youxin.R;
import com.myapp.youxin.ui.common.BaseActivity;

import java.util.Map;

public class RankListAdapter extends BaseUserAdapter {

	public RankListAdapter(BaseActivity act) {
		super(act);
	}

	@Override
	public void setItem(ViewHolder holder, int position) {
		Map<String, Object> item = listItem.get(position);
		
		// The sex badge doubles as the rank label: position 0 shows "  1  ", position 9 shows "
		// 10  ".
		holder.sex.setText("  " + (position + 1) + "  ");
		
		int sex = (Integer) item.get("sex");
		// Only sex 0 gets the male background; every other value falls to the female one.
		if (sex == 0) {
			holder.sex.setBackgroundResource(R.drawable.bg_male);
		} else {
			holder.sex.setBackgroundResource(R.drawable.bg_female);
		}
		int lv = (Integer) item.get("lv");
		int value = (Integer) item.get("value");
		// For lv 5 and value 300 the line reads "等级:5   金币:300".
		holder.other.setText("等级:" + lv + "   金币:" + value);
	}
}
