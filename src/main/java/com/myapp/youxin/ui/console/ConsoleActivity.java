/*
 * Admin console whose buttons open the user editing, statistics, membership, feedback and user
 * search screens, clear the server cache, or show the server log. One listener serves all seven
 * buttons and picks the action by view id. Users whose id is not 1 see only the statistics,
 * feedback and search buttons.
 */
package com.myapp.youxin.ui.console;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.search.SearchAllUserActivity;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.Map;

public class ConsoleActivity extends BaseActivity {
	private Button btn_user, btn_stat, btn_vip, btn_debug, btn_cache, btn_log, btn_search;
	private ConsoleActivity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_console, "控制台");
		act = this;

		btn_user = (Button) findViewById(R.id.main_user);
		btn_stat = (Button) findViewById(R.id.main_stats);
		btn_vip = (Button) findViewById(R.id.main_vip);
		btn_debug = (Button) findViewById(R.id.main_debug);
		btn_cache = (Button) findViewById(R.id.main_cache);
		btn_log = (Button) findViewById(R.id.main_log);
		btn_search =(Button) findViewById(R.id.main_search);
		
		MyOnClickListener listener = new MyOnClickListener();
		btn_user.setOnClickListener(listener);
		btn_stat.setOnClickListener(listener);
		btn_vip.setOnClickListener(listener);
		btn_debug.setOnClickListener(listener);
		btn_cache.setOnClickListener(listener);
		btn_log.setOnClickListener(listener);
		btn_search.setOnClickListener(listener);
		
		// The four hidden buttons keep their listener but cannot be tapped while gone.
		if (app.getCurrentUser().getId() != 1) {
			btn_cache.setVisibility(View.GONE);
			btn_log.setVisibility(View.GONE);
			btn_vip.setVisibility(View.GONE);
			btn_user.setVisibility(View.GONE);
		}
		
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.main_user:
				IntentUtil.consoleTo(act, EditUserActivity.class);
				break;
			case R.id.main_stats:
				IntentUtil.consoleTo(act, StatActivity.class);
				break;
			case R.id.main_vip:
				IntentUtil.consoleTo(act, VipActivity.class);
				break;
			case R.id.main_debug:
				IntentUtil.consoleTo(act, DebugListActivity.class);
				break;
			case R.id.main_search: 
				IntentUtil.to(act, SearchAllUserActivity.class);
				break;
			case R.id.main_cache:
				clearCache();
				break;
			case R.id.main_log:
				loadLog();
				break;
			}
		}
	}

	private void clearCache() {
		// The cache is cleared only from onConfirm; cancelling does nothing.
		SelectDialog dia = new SelectDialog(act, "确认要清空缓存吗?");
		dia.setOnSelectListener(new SelectDialog.OnSelectListener() {
			@Override
			public void onConfirm() {
				Action ac = new Action("clearCache", "common");
				JsonTask task = new JsonTask(ac);
				// No listener is given, so the screen shows no outcome of the request.
				task.post();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void loadLog() {
		Action ac = new Action("loadMylog", "common");
		
		JsonTask task = new JsonTask(ac);
		task.showLoading(this, "正在加载");
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> json) {
				// The log arrives as one string under "list" and opens in the content screen with
				// title 日志 ("log"); onErr does nothing.
				String str = (String) json.get("list");
				IntentUtil.toContentActivity(act, "日志", str);
			}

			@Override
			public void onErr(String returnJson, String mess) {
			}
		});
		
	}
	
	
}
