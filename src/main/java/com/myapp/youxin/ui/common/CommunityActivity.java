/*
 * Builds the discovery screen: a ButtonListAdapter list of titled rows with icons, plus a header
 * button that opens settings. Clicks are routed by the row's title text, and most of them also
 * post a statistics code through send. The ghost and VIP entries first call the server through
 * JsonTask and act on the returned map. The current user from MyApp decides which rows are added.
 */
package com.myapp.youxin.ui.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.adapter.ButtonListAdapter;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.console.ConsoleActivity;
import com.myapp.youxin.ui.console.GameAddActivity;
import com.myapp.youxin.ui.console.PushActivity;
import com.myapp.youxin.ui.user.NearUserActivity;
import com.myapp.youxin.ui.user.OnlineActivity;
import com.myapp.youxin.ui.user.RankActivity;
import com.myapp.youxin.ui.user.ShakeActivity;
import com.myapp.youxin.ui.user.SignActivity;
import com.myapp.youxin.utils.ExitApplication;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ToastUtil;
import com.telvitor.cmn.view.ViewHeader;

import java.util.List;
import java.util.Map;

/**
 * 交友社区
 */
public class CommunityActivity extends OnExitActivity {
	/**
	 * Holds this instance for use inside the anonymous listeners.
	 */
	private CommunityActivity act;
	private ButtonListAdapter adapter;
	private ListView listView;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_community);
		act = this;
		// A logged-in user is required, because user is dereferenced just below and in
		// initListView.
		user = app.getCurrentUser();
		// initListView must run before initBtns, which attaches the click listener to the listView
		// created here.
		initListView();
		initHeader();
		initBtns();
		// With a value under 30, for example 25, a prompt dialog is built whose confirm option
		// opens YoumiActivity.
		if (user.getValue() < 30) {
			String con = "你的金币不足30个，没有人会关注你，快去挣点金币吧，很简单的哦。";
			SelectDialog selectDialog = new SelectDialog(this, "温馨提示", con,
					"稍后", "去免费挣金币");
			selectDialog.setOnSelectListener(new SelectDialog.OnSelectListener() {

				@Override
				public void onConfirm() {
					IntentUtil.to(act, YoumiActivity.class);
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}
	private void initHeader() {
		ViewHeader header = (ViewHeader) findViewById(R.id.com_header);
		header.init("发现", "设置", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.to(act, SettingActivity.class);
			}
		});
	}

	private void initBtns() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long id) {
				// Routing reads the text stored under "title", so row titles and these strings
				// must stay in step. "成为会员/获取金币" and "一键打招呼" are matched with contains, while the
				// other titles are matched with equals.
				String str = (String) adapter.getItem(pos).get("title");
				if (str.equals("附近的人")) {
					IntentUtil.toUserList(act, NearUserActivity.class, "附近的人");
					send(2);
				} else if (str.equals("系统设置")) {
					IntentUtil.to(act, SettingActivity.class);
					send(3);
				} else if (str.equals("更新版本")) {
					IntentUtil.to(act, VersionActivity.class);
					send(4);
				} else if (str.equals("升级签到")) {
					IntentUtil.to(act, SignActivity.class);
					send(6);
				} else if (str.equals("附近的鬼")) {
					// The 20-gold cost is only stated in this prompt; toGhost runs when the user
					// confirms.
					SelectDialog selectDialog = new SelectDialog(act,
							"查看附近的鬼将消耗20金币，您真的要查看附近的鬼吗？警告！心脏病者勿入！");
					selectDialog.setOnSelectListener(new SelectDialog.OnSelectListener() {

						@Override
						public void onConfirm() {
							toGhost();
						}

						@Override
						public void onCancel() {
						}
					});
				} else if (str.equals("控制台")) {
					IntentUtil.to(act, ConsoleActivity.class);
				} else if (str.equals("摇一摇")) {
					IntentUtil.to(act, ShakeActivity.class);
					send(8);
				} else if (str.equals("当前在线")) {
					IntentUtil.to(act, OnlineActivity.class);
					send(9);
				} else if (str.equals("游戏中心")) {
					IntentUtil.to(act, GameListActivity.class);
					send(10);
				} else if (str.equals("等级排行榜")) {
					IntentUtil.to(act, RankActivity.class);
					send(13);
				} else if (str.contains("成为会员")) {
					IntentUtil.to(act, SaleActivity.class);
					send(14);
				} else if (str.contains("打招呼")) {
					IntentUtil.to(act, PushActivity.class);
					send(18);
				} else if (str.equals("会员特权")) {
					toVip();
					send(19);
				} else if (str.equals("欢乐抽奖")) {
					IntentUtil.to(act, LotteryActivity.class);
					send(12);
				} else if (str.equals("游戏管理")) {
					IntentUtil.to(act, GameAddActivity.class);
				} else if (str.equals("游戏中心")) {
					send(10);
					IntentUtil.to(act, GameListActivity.class);
				} else if (str.equals("免费赚金币")) {
					IntentUtil.to(act, YoumiActivity.class);
				}
			}
		});
	}

	private void toGhost() {
		// The statistics post goes out before the server request, whatever that request returns.
		send(7);
		Action action = Action.build(act, "lookGhost", "user");
		JsonTask task = new JsonTask(action);
		task.showLoading(act, "正在加载..");
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				// The reply carries an integer "code" and a "msg". A code of -1 only shows the
				// message, 1 shows it and opens GhostActivity, and any other code does nothing.
				int code = (Integer) map.get("code");
				String msg = (String) map.get("msg");
				if (code == -1) {
					ToastUtil.show(act, msg);
				} else if (code == 1) {
					ToastUtil.show(act, msg);
					IntentUtil.to(act, GhostActivity.class);
				}
			}

			@Override
			public void onErr(String code, String msg) {
				ToastUtil.show(act, msg);
			}
		});
	}

	private void toVip() {
		Action action = new Action("loadSale", "common");
		JsonTask task = new JsonTask(action);
		task.showLoading(this, "正在加载");
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				// A reply without a "tequan" entry is reported as a network error. Otherwise its
				// text opens in the content screen titled "VIP特权".
				if (map.get("tequan") == null) {
					ToastUtil.show(act, "网络连接错误!");
				} else {
					String tq = (String) map.get("tequan");
					IntentUtil.toContentActivity(act, "VIP特权", tq);
				}
			}

			@Override
			public void onErr(String code, String msg) {
				ToastUtil.show(act, msg);
			}
		});
	}

	/**
	 * 加载listview
	 */
	public void initListView() {
		listView = (ListView) findViewById(R.id.com_listview);
		adapter = new ButtonListAdapter(act);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter.add("升级签到", R.drawable.ic_sign);
		adapter.add("会员特权", R.drawable.ic_vipc);
		// Rows appear in the order they are added. The member/gold row is left out for the
		// username "test", the console row is added only for the two ids checked, and the
		// game-management row is added only when getAdmin returns -1.
		if (!user.getUsername().equals("test")) {
			adapter.add("成为会员/获取金币", R.drawable.ic_shop);
		}
		// 开发权限
		int id = app.getCurrentUser().getId();
		if (id == 1 || id == 20450)
			adapter.add("控制台", R.drawable.ic_console);
		adapter.add("免费赚金币", R.drawable.ic_vipc);
		adapter.add("附近的人", R.drawable.ic_near);
		adapter.add("附近的鬼", R.drawable.near_ghost);
		adapter.add("当前在线", R.drawable.ic_online);
		adapter.add("等级排行榜", R.drawable.ic_rank);
		adapter.add("一键打招呼", R.drawable.ic_hi);
		adapter.add("摇一摇", R.drawable.ic_shake);
		adapter.add("欢乐抽奖", R.drawable.ic_lottery);
		adapter.add("游戏中心", R.drawable.ic_game);
		if (user.getAdmin() == -1)
			adapter.add("游戏管理", R.drawable.ic_game);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		try {
			// Each row map's "img" Bitmap is recycled to free its pixels. Any exception, such as a
			// row with no image, is swallowed so that super.onDestroy still runs.
			List<Map> list = adapter.getListItem();
			for (Map<String, Object> map : list) {
				Bitmap img = (Bitmap) map.get("img");
				img.recycle();
				img.recycle();
			}
			adapter = null;
			listView = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	private void send(int code) {
		// Posts the click code together with the current user's id, and no listener is passed, so
		// the reply is not handled.
		Action action = new Action("statisAction", "common");
		action.put("code", code);
		action.put("id", app.getCurrentUser().getId());
		JsonTask task = new JsonTask(action);
		task.post();
	}
}
