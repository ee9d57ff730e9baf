/*
 * Lists VIP members page by page in an XListView and lets an admin open, add or delete them. The
 * start field is the offset of the next page. loadList sends it with "loadVipList" and adds to it
 * whatever listView.onFinish returns. Pull-to-refresh resets it to 0 before loading, while
 * load-more reuses it. Tapping a row opens that user's card, long-pressing offers deletion, and
 * the add icon opens AddVipActivity.
 */
package com.myapp.youxin.ui.console;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.adapter.VipListAdapter;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;
import com.telvitor.cmn.view.XListView;

import java.util.Map;

/**
 * 会员管理界面
 */
public class VipActivity extends BaseActivity {
	/**
	 * Set in onCreate before initView, because the listeners and dialogs created there refer to
	 * it.
	 */
	private VipActivity act;
	private TextView tv_back;
	private ImageView tv_add;
	private XListView listView;
	private VipListAdapter adapter;

	/**
	 * Starts at 0 and must be reset to 0 whenever the list reloads from the top.
	 */
	private int start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws if a feature is
		// requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vip);

		start = 0;
		act = this;

		initView();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.vip_listview);
		listView.setCacheColorHint(Color.TRANSPARENT);
		tv_back = (TextView) findViewById(R.id.vip_back);
		tv_add = (ImageView) findViewById(R.id.vip_add);

		ThemeUtil.setBack(tv_back, this);
		tv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.to(act, AddVipActivity.class);
			}
		});

		adapter = new VipListAdapter(this);
		listView.setAdapter(adapter);
		loadList();
		listView.setXListViewListener(new XListView.IXListViewListener() {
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

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of adapter indexes here, so position 1 reads
				// adapter item 0.
				Map<String, Object> item = adapter.getItem(position - 1);
				// Unlike the click handler, this path has no null check, so every long-pressed row
				// must carry an Integer userId.
				int userId = (Integer) item.get("userId");
				showDelDialog(userId);
				CommonUtil.vibrator(act);
				// Returning true consumes the long press, so no click opens the card.
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> item = adapter.getItem(position - 1);
				if (item.get("userId") != null) {
					UserAction.toCard(act, (Integer) item.get("userId"));
				}
			}
		});
	}

	/**
	 * 显示删除提示框
	 */
	private void showDelDialog(final int userId) {
		SelectDialog dialog = new SelectDialog(VipActivity.this, "是否删除会员");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
			@Override
			public void onConfirm() {
				// Posts deleteVip for the chosen userId with a loading indicator and toasts the
				// server's "result" value. The list is not reloaded, so the row stays until a
				// refresh, and onErr does nothing.
				Action action = Action.build(act, "deleteVip", "user");
				action.put("userId", userId);

				JsonTask task = new JsonTask(action);
				task.showLoading(act, "");
				task.start(new TaskListener() {
					@Override
					public void onExecute(Map<String, Object> result) {
						ToastUtil.show(act, result.get("result"));
					}

					@Override
					public void onErr(String json, String err) {
					}
				});
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void loadList() {
		Action action = new Action("loadVipList", "user");
		action.put("start", start);
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> result) {
				// onFinish gets the reply and the current offset; adding its return value to start
				// makes the next load-more continue after the rows already received.
				start += listView.onFinish(result, start);
			}

			@Override
			public void onErr(String json, String msg) {
				// start is left unchanged here, so the next load requests the same page again.
				listView.onErrFinish();
			}
		});
	}
}
