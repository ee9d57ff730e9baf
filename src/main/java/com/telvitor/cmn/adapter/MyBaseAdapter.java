package com.telvitor.cmn.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.telvitor.cmn.ui.SuperActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表适配器基类，每行是一个Map；子类只需实现getView
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected SuperActivity act;

	protected LayoutInflater mInflater;

	/**
	 * Each row is a Map filled by the subclass; getItem returns it unchecked as Map<String,
	 * Object>.
	 */
	protected List<Map> listItem = new ArrayList<Map>();

	public MyBaseAdapter(SuperActivity act) {
		this.act = act;
		mInflater = LayoutInflater.from(act);
	}

	/**
	 * Returns the live list; after changing it, call notifyDataSetChanged.
	 */
	public List<Map> getListItem() {
		return listItem;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when rows are inserted or removed.
		return position;
	}

}
