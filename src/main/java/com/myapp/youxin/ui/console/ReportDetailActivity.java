/*
 * Shows one report, passed in as a JSON string under the "json" intent extra, and lets an admin
 * decide it. onCreate parses that string into item before initView runs, and initView, the image
 * listener and comfirm all read from item, so that order is required. Tapping the sender or
 * accepter label opens that user's card through the id stored as the view tag, and tapping the
 * image opens the report's url. When the report's state is 0, the refuse and support buttons call
 * comfirm with -1 or 1, which posts the decision and closes the screen.
 */
package com.myapp.youxin.ui.console;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.utils.ThemeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 举报展示  管理员
 */
public class ReportDetailActivity extends BaseActivity {
	private static final String NAME = "ReportDetailActivity";

	private TextView tv_sender, tv_accepter;
	private TextView tv_time, tv_nickname;
	private TextView tv_desc;
	private Button btn_refuse, btn_support;
	private EditText et_reason;
	private ImageView iv;

	/**
	 * Report fields read by key: myId, userId, time, nickname, content, url, state and id.
	 */
	private Map<String, Object> item;

	/**
	 * Formats the millisecond "time" value as year-month-day hour:minute:second in the device's
	 * default time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_report_show, "举报信息");
		String json = getIntent().getStringExtra("json");
		item = JSON.parseObject(json);
		initView();
	}

	private void initView() {
		tv_sender = (TextView) findViewById(R.id.report_sender);
		tv_accepter = (TextView) findViewById(R.id.report_accepter);
		tv_time = (TextView) findViewById(R.id.report_time);
		tv_nickname = (TextView) findViewById(R.id.report_nickname);
		tv_desc = (TextView) findViewById(R.id.report_desc);
		iv = (ImageView) findViewById(R.id.report_image);
		btn_refuse = (Button) findViewById(R.id.report_refuse);
		btn_support = (Button) findViewById(R.id.report_support);
		et_reason = (EditText) findViewById(R.id.report_reason);

		tv_sender.setText("举报者:" + item.get("myId"));
		tv_accepter.setText("被举报者:" + item.get("userId"));
		// The cast requires the parsed time to be a Long; a millisecond timestamp is too large to
		// fit an int.
		tv_time.setText("时间:"
				+ format.format(new Date((Long) item.get("time"))));
		tv_nickname.setText("被举报昵称:" + item.get("nickname"));
		tv_desc.setText("举报描述:" + item.get("content"));

		// The ids are kept as tags so that one ToUserDataListener can serve both labels; it casts
		// the tag back to Integer, so these values must be Integers.
		tv_sender.setTag(item.get("myId"));
		tv_accepter.setTag(item.get("userId"));

		ToUserDataListener listener = new ToUserDataListener();
		tv_sender.setOnClickListener(listener);
		tv_accepter.setOnClickListener(listener);

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.toImage(act, (String) item.get("url"));
			}
		});

		// 判断状态
		int state = (Integer) item.get("state");
		// Any nonzero state hides both buttons, so only a report in state 0 can be decided from
		// this screen.
		if (state != 0) {
			btn_refuse.setVisibility(View.GONE);
			btn_support.setVisibility(View.GONE);
		}

		// Refuse sends state -1 and support sends state 1 through comfirm.
		btn_refuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comfirm(-1);
			}
		});

		btn_support.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comfirm(1);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Asks for confirmation. On OK it posts common/handReport with the state, the reason text, the
	 * report id and the current user's id and password, then closes the screen. Cancel leaves the
	 * screen open.
	 */
	public void comfirm(final int state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("确认提交吗");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request is built only when OK is pressed, so the reason is whatever the
				// field holds at that moment, possibly an empty string.
				Action action = new Action("handReport", "common");
				action.put("state", state);
				action.put("reason", et_reason.getText().toString());
				action.put("reportId", item.get("id"));
				action.put("id", app.getCurrentUser().getId());
				action.put("password", app.getCurrentUser().getPassword());
				// post() is given no listener and finish() follows at once, so the screen closes
				// without waiting for the server reply or showing it.
				new JsonTask(action).post();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Opens the card of the user whose id is in the clicked view's tag.
	 */
	class ToUserDataListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = (Integer) view.getTag();
			UserAction.toCard(act, id);
		}
	}

}
