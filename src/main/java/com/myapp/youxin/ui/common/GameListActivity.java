/*
 * Shows a paged list of games loaded with the "loadGameList" action from an offset kept in start.
 * Pull-to-refresh resets the offset to 0, and load-more continues from it. Tapping a game opens
 * WebViewActivity with the game's title, url and mode, and then reports the click. When the user's
 * admin value is -1, a long press offers deletion through a "deleteGame" action.
 */
package com.myapp.youxin.ui.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.adapter.GameListAdapter;
import com.myapp.youxin.utils.CommonUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;
import com.telvitor.cmn.view.XListView;
import com.telvitor.cmn.view.XListView.IXListViewListener;

import java.util.Map;

public class GameListActivity extends BaseActivity {
	private GameListActivity act;
	private XListView listView;
	private GameListAdapter adapter;
	/**
	 * Offset of the next page to request; loadList adds each page's delivered row count to it.
	 */
	private int start = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		ThemeUtil.setTheme(this, R.layout.activity_game, "游戏中心");
		initView();

		start = 0;
		loadList();
	}

	public void initView() {
		listView = (XListView) findViewById(R.id.game_listview);
		adapter = new GameListAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> item = adapter.getItem(position);
				String url = (String) item.get("url");
				String name = (String) item.get("name");
				Integer mode = (Integer) item.get("mode");
				Intent intent = new Intent();
				intent.putExtra("title", name);
				intent.putExtra("url", url);
				intent.putExtra("mode", mode);
				intent.setClass(act, WebViewActivity.class);
				act.startActivity(intent);
				// The click report is posted after the page is started, and no reply is awaited.
				Action action = new Action("gameClick", "common");
				action.put("id", item.get("id"));
				JsonTask task = new JsonTask(action);
				task.post();
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only an admin value of -1 gets the delete dialog; for any other value, returning
				// false leaves the long press unconsumed.
				if (app.getCurrentUser().getAdmin() != -1)
					return false;
				Map<String, Object> item = adapter.getItem(position);
				CommonUtil.vibrator(act);
				showDeleteDialog(item);
				return true;
			}
		});
		listView.setXListViewListener(new IXListViewListener() {
			public void onRefresh() {
				start = 0;
				loadList();
			}

			// Unlike onRefresh, start is left as is, so the next page follows the rows already
			// shown.
			public void onLoadMore() {
				loadList();
			}
		});
	}
	
	private void showDeleteDialog(final Map<String,Object> item){
		SelectDialog dialog = new SelectDialog(this, "确定要删除吗");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
			
			@Override
			public void onConfirm() {
				Action action = new Action("deleteGame", "common");
				action.put("gameId", item.get("id"));
				JsonTask task = new JsonTask(action);
				task.start(new TaskListener() {
					
					@Override
					public void onExecute(Map<String, Object> map) {
						// Any result other than "success" is shown as the message itself; on
						// success the list is not changed here, so the user is asked to refresh.
						String result = (String) map.get("result");
						if(!"success".equals(result))
							ToastUtil.show(act, result);
						else ToastUtil.show(act, "删除成功，请刷新列表");
					}
					
					@Override
					public void onErr(String json, String err) {
						ToastUtil.show(act, err);
					}
				});
			}
			
			@Override
			public void onCancel() {}
		});
	}

	public void loadList() {
		Action action = new Action("loadGameList", "common");
		action.put("start", start);
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			public void onExecute(final Map<String, Object> map) {
				// A response for offset 0 replaces the list; adds the number of rows this page
				// delivered, so the next loadMore asks from the following offset.
				if (start == 0) {
					adapter.getListItem().clear();
					adapter.notifyDataSetChanged();
				}
				start += listView.onFinish(map, start);
			}

			public void onErr(String json, String err) {
				// A failed page leaves start unchanged, so the same offset is asked for again next
				// time.
				listView.onErrFinish("网络状况不太好，加载失败了!");
			}
		});
	}

}
