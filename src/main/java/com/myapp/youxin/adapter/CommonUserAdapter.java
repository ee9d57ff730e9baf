/*
 * Fills the other field of a shared user row with a yyyy-MM-dd date when the map holds a Long
 * "date", and otherwise with a fixed label followed by the user's id.
 */
package com.myapp.youxin.adapter;

import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;

import java.util.Map;

public class CommonUserAdapter extends BaseUserAdapter {

	private User user;
	
    public CommonUserAdapter(BaseActivity act) {
        super(act);
        MyApp app = MyApp.getApp(act);
        user = app.getCurrentUser();
    }

	@Override
	public void setItem(ViewHolder holder,int position) {
		Map<String, Object> item = listItem.get(position);
		// instanceof is false for null, so a missing date falls back to the id.
		if(item.get("date") instanceof Long){
			String time = CommonUtil.timeToString((Long)item.get("date"),"yyyy-MM-dd");
			holder.other.setText(time);
		}else{
			holder.other.setText("悠信号:"+item.get("id"));
		}
	}
	
}
