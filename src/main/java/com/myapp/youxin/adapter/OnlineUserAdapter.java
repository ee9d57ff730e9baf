/*
 * Fills the extra line of each online-user row with an online label followed by the member's last
 * active time.
 */
package com.myapp.youxin.adapter;

import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;

import java.util.Map;

public class OnlineUserAdapter extends BaseUserAdapter 
{
	private User user;
	
	public OnlineUserAdapter(BaseActivity act)
	{
		super(act);
		user = MyApp.getApp(act).getCurrentUser();
	}
	
	public void setItem(ViewHolder holder, int position)
	{
		Map<String,Object> item = listItem.get(position);
				
		// The active entry is passed unchanged to CommonUtil.getTime, which formats the text after
		// the label.
		String active = "[在线]" + CommonUtil.getTime(item.get("active")) ;
		holder.other.setText(active);
	}
}
