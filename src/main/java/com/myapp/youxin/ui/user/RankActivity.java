/*
 * Shows a rank list fetched once from the server. onCreate builds the list, starts the request
 * through initView, and shows a loading dialog that both task callbacks dismiss. Load-more is
 * disabled and refresh only stops its indicator, so nothing is reloaded for the life of the
 * activity. Tapping a row opens that user's card using the row's "id".
 */
package com.myapp.youxin.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.adapter.RankListAdapter;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.LoadingDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.view.XListView;

import java.util.Map;

public class RankActivity extends BaseActivity {
	private RankActivity act;
	private XListView listView;
	private RankListAdapter adapter;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_rank, "等级排行榜");
		act = this;
		
		initView();
		
		dialog = new LoadingDialog(this, "正在加载");
		dialog.show();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.rank_listview);
		adapter = new RankListAdapter(this);
		listView.setAdapter(adapter);
		// The rank list comes in one response, so the load-more footer is turned off.
		listView.setPullLoadable(false);
		loadList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are treated as one past the adapter index, and the row's "id" must be
				// an Integer for the cast.
				Map<String, Object> map = adapter.getItem(position - 1);
				UserAction.toCard(act, (Integer)map.get("id"));
			}
		});
		
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh only ends its animation; no new request is made.
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				listView.stopLoadMore();
			}
		});
	}
	
	
	private void loadList() {
		Action action =new Action("loadRank", "user");
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			
			@Override
			public void onExecute(Map<String, Object> map) {
				dialog.dismiss();
				// On success the whole response map goes to the list to fill it. On failure
				// JsonTask.showErr reports the error. The loading dialog closes in both cases.
				listView.onFinish(map, 0, "");
			}
			
			@Override
			public void onErr(String json, String err) {
				dialog.dismiss();
				JsonTask.showErr(act);
			}
		});
	}
}
