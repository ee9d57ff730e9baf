/*
 * Feedback admin list that pages through server records by offset. start is the offset of the next
 * page: each load sends it as "start", pull-to-refresh resets it to 0, load-more sends it
 * unchanged, and each successful response advances it by what listView.onFinish returns.
 */
package com.myapp.youxin.ui.console;

import android.os.Bundle;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.adapter.DebugListAdapter;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.view.XListView;

import java.util.Map;

public class DebugListActivity extends BaseActivity {
	private DebugListActivity act;
	private XListView listView;
	private DebugListAdapter adapter;
	private int start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_debug_list, "反馈管理");
		act = this;
		start = 0;
		initView();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.debug_list_listview);
		adapter = new DebugListAdapter(this);
		listView.setAdapter(adapter);
		loadList();
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Resetting before loading makes a refresh fetch the first page again.
				start = 0;
				loadList();
			}

			@Override
			public void onLoadMore() {
				loadList();
			}
		});
	}
	
	private void loadList(){
		Action ac = new Action("loadDebugList", "common");
		ac.put("start", start);
		JsonTask task = new JsonTask(ac);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> json) {
				// onFinish gets the response and the offset it was loaded from; for example start
				// 0 and a return of 20 makes the next load-more ask from 20.
				start += listView.onFinish(json, start);
			}
			
			@Override
			public void onErr(String returnJson, String mess) {
				// start is left as it was, so the next load-more asks for the same page again.
				listView.onErrFinish();
			}
		});
	}
	
	
	
	
}
