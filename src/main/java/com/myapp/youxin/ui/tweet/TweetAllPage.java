/*
 * Shows a paged list of all posts in an XListView. The shared offset start is reset to 0 by init,
 * refresh and pull-down, and left as it is by load-more. loadList sends it to the server. A reply
 * for offset 0 clears the adapter first, and start then advances by the number of items
 * XListView.onFinish reports. Tapping an item opens PostListActivity with that item's map.
 */
package com.myapp.youxin.ui.tweet;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.adapter.TweetListAdapter;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.view.XListView;
import com.telvitor.cmn.view.XListView.IXListViewListener;

import java.util.Map;

/**
 * 全部帖子的页面
 */
public class TweetAllPage {

	private TweetActivity act;
	public TweetListAdapter adapter;
	private XListView listView;
	/**
	 * Count of posts loaded so far, and so the offset the next request asks from.
	 */
	public int start;
	private Handler handler;

	public void init(TweetActivity activity, View view, Handler handler) {
		this.handler = handler;
		act = activity;
		initView(view);
		start = 0;
		loadList();
	}

	/**
	 * Resetting to 0 makes the next response replace the list instead of adding to it.
	 */
	public void refresh() {
		start = 0;
		loadList();

	}

	public void initView(View view) {
		listView = (XListView) view.findViewById(R.id.tweet_listview);
		adapter = new TweetListAdapter(act);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> item = adapter.getItem(position);
				IntentUtil.putItemTo(act, PostListActivity.class, item);
			}
		});

		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				start = 0;
				loadList();
			}

			@Override
			public void onLoadMore() {
				loadList();
			}
		});
	}

	public void loadList() {
		Action action = new Action("loadAllThemeList", "theme");
		action.put("start", start);
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				// Only the first page clears the list, so load-more pages are appended.
				if (start == 0) {
					adapter.getListItem().clear();
					adapter.notifyDataSetChanged();
				}
				// For example, a first page of 20 sets start to 20, so load-more then asks from
				// 20.
				start += listView.onFinish(map, start, "还没有人发布动态,点击右上角发布一个吧");
			}

			@Override
			public void onErr(String json, String err) {

				// On error start is unchanged, so the next load asks for the same offset again.
				listView.onErrFinish();
			}
		});

	}

}
