package com.myapp.youxin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字列表(爱好、角色)
 */
public class TextAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> listItem = new ArrayList<String>();

	public TextAdapter(Activity act) {
		mInflater = LayoutInflater.from(act);
	}

	/**
	 * Returns the live list itself; after changing it, call notifyDataSetChanged so the list
	 * redraws.
	 */
	public List<String> getListItem() {
		return listItem;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public String getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of simple_list_item_1 is a TextView, which is why the row itself is cast
		// instead of searched by id.
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView).setText(listItem.get(position));
		return convertView;
	}
}
