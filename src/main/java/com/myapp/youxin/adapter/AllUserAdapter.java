/*
 * Fills the subclass-specific parts of a shared user row: the other field shows the id in brackets
 * before the username, for example id 42 and "amy" give "(42)amy", and desc shows the location.
 */
package com.myapp.youxin.adapter;

import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;

import java.util.Map;

public class AllUserAdapter extends BaseUserAdapter {

	public AllUserAdapter(BaseActivity act) {
		super(act);
	}

	@Override
	public void setItem(ViewHolder holder,int position) {
		Map<String,Object> item = listItem.get(position);
		
		int id = (Integer)item.get("id");
		String username = (String) item.get("username");
		
		holder.other.setText("("+id+")"+username);
		
		// setText replaces the do-not-disturb marker and note that the base getView already wrote
		// into desc.
		holder.desc.setText(CommonUtil.getString(item.get("location")));
		
	}

}
