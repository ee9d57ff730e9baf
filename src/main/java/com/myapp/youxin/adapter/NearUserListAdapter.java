/*
 * Fills the extra line of each nearby-user row with the distance in kilometres, a separator and
 * the last active time.
 */
package com.myapp.youxin.adapter;

import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.Map;

public class NearUserListAdapter extends BaseUserAdapter 
{
	public NearUserListAdapter(BaseActivity act)
	{
		super(act);
	}
	
	public void setItem(ViewHolder holder, int position)
	{
		Map<String,Object> item = listItem.get(position);
		
		// distance is an Integer in metres; 1234 becomes 1.234, is rounded half up to two places
		// as 1.23, and shows as 1.23km.
		float distance = (Integer)item.get("distance")/(float)1000;
	    BigDecimal b  =  new BigDecimal(distance);  
	    float f = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();   
			
		holder.other.setText(f+"km | ");
		holder.other.append(CommonUtil.getTime(item.get("active")));
	}
}
