/*
 * Lets the user pick or type a hobby or role text and hands it back to the calling activity as a
 * result. The "action" extra picks both the server list to fetch and the result code to return.
 * loadList runs once at start and again after each edit of the search box, replacing the adapter's
 * contents with the response. Tapping a row or the finish button passes the text to returnResult,
 * which sets the result and closes the screen.
 */
package com.myapp.youxin.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.adapter.TextAdapter;
import com.myapp.youxin.model.User;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.List;
import java.util.Map;

public class TextListActivity extends BaseActivity {
	/**
	 * Result codes set by returnResult; the caller tells hobby from role by which one arrives,
	 * with the chosen text in the "text" extra.
	 */
	public static final int HOBBY_OK = 666;
	public static final int ROLE_OK = 888;

	private TextAdapter adapter;
	private ListView listView;
	private EditText et;
	private TextView tv_finish;
	private TextListActivity act;
	private User user;

	private String action = "";
	/**
	 * Filter sent by loadList; it starts empty, so the first load asks with an empty filter.
	 */
	private String search = "";  //搜索

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		act = this;

		user = app.getCurrentUser();
		setContentView(R.layout.activity_text);
		// This one value is both the request name in loadList and the switch in returnResult, so
		// only "loadHobbyList" and "loadRoleList" get a filter and a result code.
		action = getIntent().getStringExtra("action");
		initView();
	}

	private void initView() {
		TextView tv_back = (TextView) findViewById(R.id.text_back);
		ThemeUtil.setBack(tv_back, act);
		tv_finish = (TextView) findViewById(R.id.text_btn);

		et = (EditText) findViewById(R.id.text_et);
		listView = (ListView) findViewById(R.id.text_listview);
		adapter = new TextAdapter(this);
		listView.setAdapter(adapter);
		
		loadList();

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				// Caps input at 10 characters: an 11-character entry is cleared and its first 10
				// are appended back, which leaves the cursor at the end.
				if (str.length() > 10) {
					et.setText("");
					et.append(str.substring(0, 10));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search = s.toString();
				// Each edit sends a fresh request, so results follow typing with no separate
				// search step.
				loadList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String str = adapter.getItem(arg2);
				returnResult(str);
			}
		});

		tv_finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String str = et.getText().toString();
				// Empty input is ignored; otherwise typed text is returned even if it is not in
				// the list.
				if (str.length() != 0) {
					returnResult(str);
				}
			}
		});
	}

	// 处理结果，调用前一个intent
	private void returnResult(String text) {
		Intent intent = new Intent();
		intent.putExtra("text", text);
		// For any other action no result code is set before the screen closes.
		if (action.equals("loadHobbyList")) {
			act.setResult(HOBBY_OK, intent);
		} else if (action.equals("loadRoleList")) {
			act.setResult(ROLE_OK, intent);
		}
		act.finish();
	}

	// 按搜索词加载爱好或角色列表
	private void loadList() {
		Action ac = new Action(action, "user");
		if (action.equals("loadHobbyList")) {
			ac.put("hobby", search);
		}else if (action.equals("loadRoleList")) {
			ac.put("role", search);
			ac.put("role", search);
			// Roles are filtered by the current user's sex as well as the search text.
			ac.put("sex", user.getSex());
		}
		
		
		JsonTask task = new JsonTask(ac);
		task.start(new TaskListener() {
			public void onExecute(Map<String, Object> json) {
				// Clearing first means a response with size 0 leaves an empty list rather than the
				// earlier results.
				adapter.getListItem().clear();
				adapter.notifyDataSetChanged();
				int size = (Integer) json.get("size");
				if (size != 0) {
					// The "list" entry is itself a JSON array string, parsed here with fastjson
					// into strings.
					List<String> list = JSON.parseArray((String) json.get("list"), String.class);
					adapter.getListItem().addAll(list);
					adapter.notifyDataSetChanged();
				}
			}

			// Failures are ignored, so the list keeps whatever the last successful load showed.
			public void onErr(String returnJson, String mess) {
			}
		});
	}
}
