/*
 * Shows VIP membership rows through BaseUserAdapter's layout, filling the extra line with the
 * start time and an expiry note and the description with the month count and amount paid. Expiry
 * treats each counted month as 30 days from "start".
 */
package com.myapp.youxin.adapter;

import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;

import java.util.Map;

public class VipListAdapter extends BaseUserAdapter {

	public VipListAdapter(BaseActivity act) {
		super(act);
	}

	@Override
	public void setItem(ViewHolder holder, int position) {
		Map<String, Object> item = listItem.get(position);
		
		// A missing "rmb" shows as 0.
		int rmb = 0;
		if (item.get("rmb") != null) {
			rmb = (Integer) item.get("rmb");
		}

		// Without a start time both lines are cleared, which also wipes text left by a recycled
		// row.
		if (item.get("start") == null) {
			holder.other.setText("");
			holder.desc.setText("");	
			holder.desc.append("");
		} else {	
			holder.other.setText(CommonUtil.getTime(item.get("start")));
			long start = (Long) item.get("start");
			
			long cut = System.currentTimeMillis() - start;
			// Expiry is compared in seconds: count 1 gives 30×24×3600 = 2,592,000, so a start more
			// than 30 days ago appends "已过期".
			long yue = ((Integer) item.get("count")) * 30 * 24 * 3600;
			if (cut / 1000 > yue) {
				holder.other.append("   已过期");
			} else {
				holder.other.append("");
			}		
			holder.desc.setText("vip" + (Integer) item.get("count"));
			holder.desc.append("  rmb:" + rmb);
		}
	}
	
	
}
