/*
 * Shows debug report entries, one map per row. The title holds the report time followed by the
 * version, the device line holds the mobile value, and the body holds the content. Tapping the
 * title opens the user card for the map's userId.
 */
package com.myapp.youxin.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.console.DebugListActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.Map;

public class DebugListAdapter extends MyBaseAdapter {

	private DebugListActivity act;
	private MyApp app;

	public DebugListAdapter(DebugListActivity act) {
		super(act);
		this.act = act;
		app = MyApp.getApp(act);
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_debug_list, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_debug_title);
			holder.device = (TextView) convertView.findViewById(R.id.item_debug_device);
			holder.content = (TextView) convertView.findViewById(R.id.item_debug_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = listItem.get(position);
		// setText is called before append, so the version always comes after the time, separated
		// by two spaces.
		holder.title.setText(CommonUtil.getTime(item.get("date")));
		holder.title.append("  "+CommonUtil.getString(item.get("version")));
		holder.device.setText(CommonUtil.getString(item.get("mobile")));
		holder.content.setText(CommonUtil.getString(item.get("content")));
		// userId is stored on the title view and read back on click, where unboxing to int needs a
		// non-null Integer.
		holder.title.setTag(item.get("userId"));
		holder.title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = (Integer) v.getTag();
				UserAction.toCard(act, id);
			}
		});

		return convertView;
	}

	/**
	 * 定义一个ViewHolder用来存储View的引用
	 */
	private class ViewHolder {
		public TextView title;
		public TextView device;
		public TextView content;
	}

}
