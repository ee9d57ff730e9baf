/*
 * Lists a group's members page by page from the server. The group comes from BeanData, where the
 * group screen stores it before opening this one. start holds the paging offset: refresh resets it
 * to zero, load-more keeps it, and each reply advances it by the number the list's onFinish
 * returns. Tapping a member opens that user's card.
 */
package com.myapp.youxin.ui.group;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.adapter.GroupMemberLAdapter;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.view.XListView;

import java.util.Map;

public class GroupMemberActivity extends BaseActivity {

	private XListView listView;
	private GroupMemberActivity act;
	private GroupMemberLAdapter adapter;
	/**
	 * Offset of the next page; only ever reset to zero or increased by a reply.
	 */
	private int start;
	private Group group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		group = BeanData.getGroup(this);
		ThemeUtil.setTheme(this, R.layout.activity_group_member, "群成员");
		initView();
		start = 0;
		loadList();
	}

	public void initView() {
		listView = (XListView) findViewById(R.id.gmember_listview);
		adapter = new GroupMemberLAdapter(this, group);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Reset so the reload starts from the first page.
				start = 0;
				loadList();
			}

			@Override
			public void onLoadMore() {
				loadList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is reduced by one before reading the adapter, and the member's id
				// is taken from the item's map.
				int userId = (Integer) adapter.getItem(position - 1).get("id");
				UserAction.toCard(act, userId);
			}
		});
	}

	public void loadList() {
		Action action = new Action("loadGroupUserList", "group");
		action.put("start", start);
		action.put("groupId", group.getId());

		JsonTask task = new JsonTask(action);

		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				// For example, with start 0 and a reply counted as 20, the next load-more asks
				// from offset 20.
				start += listView.onFinish(map, start, "没有任何群成员");
			}

			@Override
			public void onErr(String errType, String err) {
				listView.onErrFinish();
			}
		});
	}
}
