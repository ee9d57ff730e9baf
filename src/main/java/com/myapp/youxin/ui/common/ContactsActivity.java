/*
 * Shows the signed-in user's friends from a local user table reached through getDbUser(), and
 * refreshes that table from the server with a "getFriendList" action. A worker thread clears and
 * rewrites the table, then signals the main-thread handler, which re-reads the table into the
 * adapter through setFriendList. The list's inflated header holds four shortcuts to groups, group
 * search, user search and the personal page. A long press on a friend opens a menu to delete the
 * friend or set a remark.
 */
package com.myapp.youxin.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.adapter.FriendListAdapter;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.group.GroupActivity;
import com.myapp.youxin.ui.search.SearchGroupActivity;
import com.myapp.youxin.ui.search.SearchUserActivity;
import com.myapp.youxin.ui.user.PersonalActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.ExitApplication;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.EditDialog;
import com.telvitor.cmn.dialog.ListDialog;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.view.ViewHeader;
import com.telvitor.cmn.view.XListView;
import com.telvitor.cmn.view.XListView.IXListViewListener;

import java.util.List;
import java.util.Map;

public class ContactsActivity extends OnExitActivity {
	private XListView listView;
	private FriendListAdapter adapter;
	private ContactsActivity act;
	private User user;
	/**
	 * Created when the activity is built, so it runs on the main thread; the worker in
	 * loadFriendList posts here once the table is rewritten, and this stops the pull spinner,
	 * redraws from the table and shows the footer hint when no rows remain.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listView.stopRefresh();
			setFriendList();
			if (adapter.getListItem().size() == 0)
				listView.setFootText("你还没有添加任何好友哦~");
		};
	};

	/**
	 * initView must run before setFriendList because it creates the adapter; setFriendList then
	 * shows cached rows at once while loadFriendList fetches fresh ones.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		user = app.getCurrentUser();
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_contacts);
		initHeader();
		initView();
		setFriendList();
		loadFriendList();
	};

	private void initHeader() {
		ViewHeader header = (ViewHeader) findViewById(R.id.contact_header);
		header.init("我的好友", "设置", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntentUtil.to(act, SettingActivity.class);
			}
		});
	}

	private void initView() {
		View header = LayoutInflater.from(this).inflate(R.layout.view_contact, null);
		listView = (XListView) findViewById(R.id.contact_listview);
		// Passing false makes the shortcut header unselectable, so taps on it reach only the
		// buttons wired in initBtns.
		listView.addHeaderView(header, null, false);
		// The whole list is requested from offset 0 every time, so there is no further page to
		// pull for.
		listView.setPullLoadable(false);
		adapter = new FriendListAdapter(this);
		initList();
		listView.setAdapter(adapter);
		initBtns(header);
	}

	private void initBtns(View header) {
		RelativeLayout btn_group = (RelativeLayout) header.findViewById(R.id.view_contact_group);
		RelativeLayout btn_group_find = (RelativeLayout) header.findViewById(R.id.view_contact_group_find);
		RelativeLayout btn_user = (RelativeLayout) header.findViewById(R.id.view_contact_user);
		RelativeLayout btn_edit = (RelativeLayout) header.findViewById(R.id.view_contact_edit);

		btn_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntentUtil.to(act, GroupActivity.class);
			}
		});

		btn_group_find.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntentUtil.to(act, SearchGroupActivity.class);
			}
		});

		btn_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntentUtil.to(act, SearchUserActivity.class);
			}
		});

		btn_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CommonUtil.sendStatic(act, 1);
				// 个人信息页
				IntentUtil.to(act, PersonalActivity.class);
			}
		});
	}

	private void initList() {
		listView.setXListViewListener(new IXListViewListener() {
			public void onRefresh() {
				loadFriendList();
			}

			public void onLoadMore() {
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 2：是headerview的数量
				Map<String, Object> item = adapter.getItem(position - 2);
				UserAction.toCard(act, (Integer) item.get("id"));
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Map<String, Object> item = adapter.getItem(position - 2);
				int friendId = (Integer) item.get("id");
				showListDialog(friendId, item);
				CommonUtil.vibrator(act);
				// Returning true consumes the long press, so the plain item click does not also
				// open the card.
				return true;
			}
		});
	}

	private void showListDialog(final int friendId, final Map<String, Object> item) {
		// Only the first two labels are handled in the listener; choosing 取消 matches neither
		// branch and does nothing.
		final String[] arr = { "删除好友", "修改备注", "取消" };
		ListDialog dialog = new ListDialog(act, "操作", arr);
		dialog.setOnListClickListener(new ListDialog.OnListClickListener() {
			@Override
			public void onClick(String text) {
				if (text.equals("删除好友")) {
					delFriend(friendId);
				} else if (text.equals("修改备注")) {
					addRemark(friendId, item);
				}
			}
		});
	}

	private void addRemark(final int friendId, final Map<String, Object> item) {
		EditDialog dialog = new EditDialog(act, "请输入备注信息");
		dialog.setOnEditListener(new EditDialog.OnEditListener() {
			public void onFinish(final String content) {
				Action action = new Action("addRemark", "user");
				// The user id is read fresh from app here rather than from the user field captured
				// in onCreate.
				action.put("id", app.getCurrentUser().getId());
				action.put("friendId", friendId);
				action.put("remark", content);
				JsonTask task = new JsonTask(action);
				task.start(new TaskListener() {
					@Override
					public void onExecute(Map<String, Object> map) {
						// The remark is changed only in the in-memory row, so the next
						// setFriendList reloads whatever the table holds; a refusal is shown instead.
						if (JsonTask.Prompt(act, map, null)) {
							item.put("remark", content);
							adapter.notifyDataSetChanged();
						}
					}
					@Override
					public void onErr(String json, String err) {
						JsonTask.showErr(act);
					}
				});
			}
		});
	}

	private void delFriend(final int friendId) {
		SelectDialog dialog = new SelectDialog(act, "提示", "真的要狠心删除这位好友吗?", "犹豫一下",
				"果断删除");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
			@Override
			public void onConfirm() {
				// The local row is deleted right after the server call is issued, without waiting
				// for its outcome, and setFriendList redraws from the table.
				UserAction.deleteFriend(friendId, app);
				act.getDbUser().deleteById(friendId);
				setFriendList();
			}
			@Override
			public void onCancel() {
			}
		});
	}

	/***
	 * 加载好友列表
	 */
	public void loadFriendList() {
		Action action = new Action("getFriendList", "user");
		action.put("start", 0);
		action.put("id", user.getId());
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(final Map<String, Object> map) {
				// Parsing and database writes happen off the main thread; only the handler touches
				// the views.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The response must carry an integer "size", otherwise unboxing fails on
						// this thread.
						int size = (Integer) map.get("size");
						// The table is emptied first so friends missing from the response
						// disappear; with size 0 it stays empty and the handler shows the hint.
						act.getDbUser().deleteAllUser();
						if (size == 0) {
							handler.sendEmptyMessage(0);
						} else {
							List<Map> list = JSON.parseArray((String) map.get("list"), Map.class);
							for (Map m : list) {
								// Each map is serialised back to JSON and parsed as a User to
								// convert it field by field.
								User user = JSON.parseObject(JSON.toJSONString(m), User.class);
								act.getDbUser().addUser(user);
							}
							handler.sendEmptyMessage(0);
						}
					}
				}).start();
			}

			@Override
			public void onErr(String json, String err) {
				// On a network error the cached table is shown again.
				listView.onErrFinish();
				setFriendList();
			}
		});
	}

	public void refresh() {
		loadFriendList();
	}

	@Override
	protected void onRestart() {
		// Reloads whenever the activity comes back after being stopped, for example on return from
		// a search page.
		refresh();
		super.onRestart();
	}

	/**
	 * Touches the adapter, so it must run on the main thread; a null result from loadUserList
	 * leaves the list empty.
	 */
	public void setFriendList() {
		adapter.getListItem().clear();
		adapter.notifyDataSetChanged();
		List<Map> list = act.getDbUser().loadUserList();
		if (list != null) {
			adapter.getListItem().addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

}
