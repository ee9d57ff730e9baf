package com.myapp.youxin.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.myapp.youxin.ui.user.PersonalActivity;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改资料列表:每行一个标题和内容,空内容显示"未填写"
 */
public class PersonListAdapter extends MyBaseAdapter {

	public PersonListAdapter(PersonalActivity act) {
		super(act);
	}

	public void add(String title, String content) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		// The keys "title" and "content" are the ones getView reads, so both places must change
		// together.
		map.put("content", content == null || content.equals("") ? "未填写" : content);
		listItem.add(map);
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the two-line layout, so only its two texts are set again.
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, null);
		Map<String, Object> item = listItem.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) item.get("title"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText((String) item.get("content"));
		return convertView;
	}
}
