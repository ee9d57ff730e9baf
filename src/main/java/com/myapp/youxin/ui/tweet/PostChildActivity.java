package com.myapp.youxin.ui.tweet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.listener.OnSendListener;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.TweetUtil;
import com.myapp.youxin.view.FaceImageGetter;
import com.myapp.youxin.view.InputView;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

/**
 * 回复层主 ，给子楼回复的
 *
 */
public class PostChildActivity extends BaseActivity {

	/**
	 * Kept so the anonymous listeners below can reach the activity as a Context and call finish on
	 * it.
	 */
	private PostChildActivity act;

	private LinearLayout lay_head;
	private LinearLayout lay_child;
	private TextView tv_nickname;
	private TextView tv_date;
	private TextView tv_content;
	private ImageView iv_avator;
	private InputView inputView;

	/**
	 * The reply being answered, parsed from the "json" extra; it supplies themeId, id (used as
	 * parentId), userId, content and the header fields.
	 */
	private Map<String, Object> item;
	/**
	 * Starts as the author of the reply being answered and is retargeted when a nested reply or
	 * the header is tapped.
	 */
	private int accepter; // 接受回复者的ID
	/**
	 * Sent as the "tag" field; it holds the content of whichever message is currently being
	 * answered.
	 */
	private String tag; // 要回复的文字

	/**
	 * Index into the caller's list, returned unchanged so the caller can update the right row.
	 */
	private int position; // 表示第几楼

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_post_child, "\u56de\u590d\u5c42\u4e3b");

		act = this;

		// The "json" extra must hold a JSON object; if it is absent, item is null and initView
		// fails.
		String json = getIntent().getStringExtra("json");
		item = JSON.parseObject(json);

		// Defaults to 0 when the caller sends no position, so the caller's first row would be
		// updated.
		position = getIntent().getIntExtra("position", 0);

		initView();

		// Assumes userId parses as an Integer; a missing value throws when it is unboxed.
		accepter = (Integer) item.get("userId");
		tag = (String) item.get("content");
	}

	private void initView() {
		iv_avator = (ImageView) findViewById(R.id.post_child_img);
		tv_nickname = (TextView) findViewById(R.id.post_child_nickname);
		tv_date = (TextView) findViewById(R.id.post_child_date);
		tv_content = (TextView) findViewById(R.id.post_child_content);
		inputView = (InputView) findViewById(R.id.post_child_input);
		lay_child = (LinearLayout) findViewById(R.id.post_child_child);
		lay_head = (LinearLayout) findViewById(R.id.post_child_head);

		// Builds the nested replies inside lay_child; the loop at the end of initView relies on
		// this having run first.
		TweetUtil.addPostChild(lay_child, item, this);
		ImgLoader.loadAvator(this, iv_avator, item.get("avator"));
		tv_nickname.setText(CommonUtil.getString(item.get("nickname")));
		tv_date.setText(CommonUtil.getTime(item.get("date")));

		Spanned content = Html.fromHtml((String) item.get("content"), new FaceImageGetter(act, 0), null);
		tv_content.setText(content);
		inputView.setVoiceable(false, "\u56de\u590d");
		inputView.setImageable(false);
		inputView.setOnSendListener(new OnSendListener() {
			@Override
			public void sendVoice(String content, String time) {
			}

			@Override
			public void sendText(String t) {
				post(t);
				inputView.goneAll();
			}
		});
		// Tapping the header targets the reply's author and content again.
		lay_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				accepter = (Integer) item.get("userId");
				tag = (String) item.get("content");
				inputView.setText("");
				ThemeUtil.setTitle(act, "\u56de\u590d\u5c42\u4e3b");
			}
		});

		int count = lay_child.getChildCount();
		// Each nested-reply view must carry its reply map as its view tag, or the cast and lookups
		// in onClick fail.
		for (int i = 1; i < count; i++) { // 跳过索引0的子view，其余为子楼回复
			View view = lay_child.getChildAt(i);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Map<String, Object> map = (Map<String, Object>) view.getTag();
					accepter = (Integer) map.get("userId");
					tag = (String) map.get("content");
					String nickname = (String) map.get("nickname");
					inputView.setText("\u56de\u590d  " + nickname + ":");
					ThemeUtil.setTitle(act, "\u56de\u590d  " + nickname + ":");
				}
			});
		}
	}

	/**
	 * Sends a nested reply under item; on success the new post JSON and position go back to the
	 * caller, which appends it to that row.
	 */
	private void post(final String content) {
		Action action = new Action("addPost", "theme");
		action.put("id", app.getCurrentUser().getId());
		action.put("themeId", item.get("themeId"));

		action.put("parentId", item.get("id"));
		action.put("accepter", accepter);
		action.put("content", content);
		action.put("tag", tag);


		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> data) {
				String result = (String) data.get("result");
				// Any result other than "success" is shown to the user as-is; a null result would
				// throw here.
				if (!result.equals("success")) {
					ToastUtil.show(act, result);
				} else {
					ToastUtil.show(act, "\u56de\u590d\u6210\u529f!");
					Intent i = new Intent();
					i.putExtra("json", (String) data.get("post"));
					i.putExtra("position", position);
					act.setResult(RESULT_OK, i);
					act.finish();
				}
			}

			// On a network error the screen stays open, says so and gives the text back.
			@Override
			public void onErr(String result, String msg) {
				ToastUtil.show(act, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef,\u56de\u590d\u5931\u8d25!");
				inputView.setText(content);
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// item is restored after onCreate has already read the intent, so on recreation the intent
		// copy is replaced by the saved one.
		if (savedInstanceState != null) {
			String json = savedInstanceState.getString("json");
			item = JSON.parseObject(json);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("json", JSON.toJSONString(item));
		super.onSaveInstanceState(outState);
	}
}
