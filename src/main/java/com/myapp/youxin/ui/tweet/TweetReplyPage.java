/*
 * Lists replies read from the activity's local message database, paged by the offset start on a
 * background thread. Each page is applied through the given handler. Tapping a reply takes its
 * "groupId" as a post id, fetches that post from the server with "loadThemeById", and opens
 * PostListActivity with the post's JSON under the "json" extra.
 */
package com.myapp.youxin.ui.tweet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.adapter.ReplyListAdapter;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ToastUtil;
import com.telvitor.cmn.view.XListView;
import com.telvitor.cmn.view.XListView.IXListViewListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TweetReplyPage {

	private TweetActivity act;
	public ReplyListAdapter adapter;
	private XListView listView;
	/**
	 * Number of replies shown so far; loadList reads the next page from here.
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

	public void initView(View view) {
		listView = (XListView) view.findViewById(R.id.tweet_listview);
		adapter = new ReplyListAdapter(act);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A missing or non-Integer groupId makes the unboxing cast throw; the catch turns
				// that into a toast instead of a crash.
				try {
					Map<String, Object> item = adapter.getItem(position);
					int themeId = (Integer) item.get("groupId");
					toPostList(themeId);
				} catch (Exception e) {
					ToastUtil.show(act, "程序异常，请提交反馈并等待修复");
				}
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

	public void toPostList(int themeId) {
		Action action = new Action("loadThemeById", "theme");
		action.put("themeId", themeId);
		JsonTask task = new JsonTask(action);
		task.showLoading(act, "正在加载");
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				String result = (String) map.get("result");
				// Any result other than "success" is shown to the user and nothing opens.
				if (!result.equals("success")) {
					ToastUtil.show(act, result);
				} else {
					String json = (String) map.get("theme");
					Intent intent = new Intent(act, PostListActivity.class);
					intent.putExtra("json", json);
					act.startActivity(intent);
				}
			}

			@Override
			public void onErr(String json, String err) {
				// Only a fixed message is shown here; the err text is not used.
				Toast.makeText(act, "网络连接错误，加载失败!", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Replies come from the local database, read 20 at a time from the offset, on a background
	 * thread; the list view and the offset are updated on the handler's thread.
	 */
	public void loadList() {
		// The offset is copied when the load starts, so the callback clears and advances from the
		// page it actually read, even if start changes meanwhile.
		final int from = start;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, Object> map = new HashMap<String, Object>();
				List<Map<String, Object>> list = act.getDbMsg().loadBBSMsg(20,
						from);
				// The rows are packed into a map with a size and the list as a JSON string, the
				// form this page passes to listView.onFinish.
				map.put("size", list.size());
				map.put("list", JSON.toJSONString(list));
				// Posted to the handler so the adapter and list view are changed on the handler's
				// thread, not the worker thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A page from offset 0 replaces the list; the offset then follows this page.
						if (from == 0) {
							adapter.getListItem().clear();
							adapter.notifyDataSetChanged();
						}
						start = from + listView.onFinish(map, from, "回复列表为空~");
					}
				});
			}
		}).start();
	}

}
