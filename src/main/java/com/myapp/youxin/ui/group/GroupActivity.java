/*
 * Shows the current user's groups in a pull-to-refresh list. The list is filled first from the
 * locally stored "myGroups" list and then from the server reply to "loadMyGroupList". Each reply
 * replaces the rows and is stored again for the next start. Tapping a row stores that group and
 * opens it, and the title-bar button opens the creation screen.
 */
package com.myapp.youxin.ui.group;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.adapter.GroupListAdapter;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;
import com.telvitor.cmn.view.XListView;

import java.util.List;
import java.util.Map;

/**
 * 我的群组
 */
public class GroupActivity extends BaseActivity  {

	// 上下文
	private GroupActivity act;

	private GroupListAdapter adapter;

	private XListView listView;
	// 页数
	private int start;
	/**
	 * 创建新的群组
	 */
	private TextView tv_create;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_create = ThemeUtil.setTheme(this, R.layout.activity_group, "我的群组");
		tv_create.setText("创建");
		tv_create.setVisibility(View.VISIBLE);
		act = this;
		initView();
		// The request is sent before the cached rows are added, so the cache shows only until the
		// reply arrives and clears the adapter.
		loadList();
		List<Map> list=BeanData.getList(this, "myGroups");
		if(list!=null&&list.size()>0){
			adapter.getListItem().addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		listView = (XListView) findViewById(R.id.group_listview);
		adapter = new GroupListAdapter(act);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// Pulling down resets start to zero through refresh, while loading more sends the request
		// with start unchanged.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				loadList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Map<String, Object> item = adapter.getItem(position - 1); // 减掉头部偏移量1
				// The tapped group is stored as JSON through BeanData before IntentUtil opens the
				// group by its name.
				BeanData.setGroup(JSON.toJSONString(item), act);
				IntentUtil.toGroup(act, (String) item.get("name"));
			}
		});
		tv_create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IntentUtil.to(act, GroupCreateActivity.class);
			}

		});
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		start = 0;
		loadList();
	}

	/**
	 * 加载群组列表
	 */
	private void loadList() {
		Action action = new Action("loadMyGroupList", "group");
		action.put("id", app.getCurrentUser().getId());
		// start is sent along with the user id; refresh is the only place that sets it, to zero.
		action.put("start", start);
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				// Every reply is the user's whole group list (it is also stored as "myGroups"), so
				// the adapter is cleared before onFinish fills it.
				adapter.getListItem().clear();
				adapter.notifyDataSetChanged();
				listView.onFinish(map,
						start,
						"没有更多了",
						"你还没有加入任何群组哦^_^");
				// A size of 0 saves null, so the next onCreate finds no cached rows to show.
				// Otherwise the JSON string under "list" is parsed into maps and saved.
				int size=(Integer) map.get("size");
				if(size==0){
					BeanData.setList(act, "myGroups", null);
				}else{
					List<Map> list = JSON.parseArray((String)map.get("list"), Map.class);
					BeanData.setList(act, "myGroups", list);
				}
			}

			@Override
			public void onErr(String json, String err) {
				// On failure the adapter is not cleared, so rows already shown stay; the error
				// text is toasted and onErrFinish is called on the list view.
				ToastUtil.show(act, err);
				listView.onErrFinish();
			}
		});
	}
}
