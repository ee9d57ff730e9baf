package com.myapp.youxin.ui.tweet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.adapter.PostListAdapter;
import com.myapp.youxin.listener.OnSendListener;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.ScreenUtil;
import com.myapp.youxin.utils.TweetUtil;
import com.myapp.youxin.view.FaceImageGetter;
import com.myapp.youxin.view.InputView;
import com.myapp.youxin.view.NickView;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;
import com.telvitor.cmn.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows one theme with its replies, a reply box and a praise button, and applies nested-reply
 * results that PostChildActivity returns.
 */
public class PostListActivity extends BaseActivity {

	private PostListActivity act;
	private XListView listView;
	private InputView inputView;
	private View header;
	private RelativeLayout lay_post;
	private RelativeLayout lay_praise;
	private TextView tv_postCount;
	private TextView tv_praiseCount;
	private LinearLayout lay_footer;

	private Map<String, Object> theme;
	private int themeId;
	/**
	 * Author of the theme; top-level replies are addressed to this user.
	 */
	private int ownerId; // 楼主的id

	/**
	 * Paging offset sent to the server; reset to 0 on refresh and advanced by whatever
	 * listView.onFinish returns.
	 */
	private int start;
	private PostListAdapter adapter;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		user = app.getCurrentUser();
		ThemeUtil.setTheme(this, R.layout.activity_post, "\u56de\u590d");

		// The "json" extra must contain integer id and userId, or the unboxing below throws.
		theme = JSON.parseObject(getIntent().getStringExtra("json"));
		themeId = (Integer) theme.get("id");
		ownerId = (Integer) theme.get("userId");

		initHeader();
		initView();
		start = 0;
		loadPostList();
	}

	private void initHeader() {
		header = LayoutInflater.from(this).inflate(R.layout.view_post, null);
		ImageView iv_avator = (ImageView) header.findViewById(R.id.view_post_img);
		LinearLayout layout_images = (LinearLayout) header.findViewById(R.id.view_post_images);
		NickView tv_name = (NickView) header.findViewById(R.id.view_post_nickname);
		TextView tv_content = (TextView) header.findViewById(R.id.view_post_content);
		TextView tv_date = (TextView) header.findViewById(R.id.view_post_date);

		// Width for the image grid is the screen width minus 68dp, presumably the avatar column
		// and margins.
		float width = ScreenUtil.getWip(act) - ScreenUtil.dip2px(act, 68);
		TweetUtil.setImageLayout(layout_images, this, theme, width);
		ImgLoader.loadAvator(act, iv_avator, theme.get("avator"));
		tv_name.setText(theme);
		Spanned content = Html.fromHtml((String) theme.get("content"), new FaceImageGetter(act, 0), null);
		tv_content.setText(content);
		tv_date.setText("\u697c\u4e3b    " + CommonUtil.getTime((Long) theme.get("date")));

		iv_avator.setOnClickListener(new View.OnClickListener() { // 楼主名片

				@Override
				public void onClick(View v) {
					UserAction.toCard(act, ownerId);
				}
			});
		header.setOnClickListener(new View.OnClickListener() { // 留言头点击

				@Override
				public void onClick(View v) {
					inputView.setText("");
				}
			});
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.post_listview);
		adapter = new PostListAdapter(this, theme);
		// The header must be added before setAdapter; earlier platform versions reject
		// addHeaderView after it.
		listView.addHeaderView(header);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);

		inputView = (InputView) findViewById(R.id.post_input);
		lay_post = (RelativeLayout) findViewById(R.id.post_lay_post);
		lay_praise = (RelativeLayout) findViewById(R.id.post_lay_praise);
		tv_praiseCount = (TextView) findViewById(R.id.post_praise_count);
		tv_postCount = (TextView) findViewById(R.id.post_post_count);
		lay_footer = (LinearLayout) findViewById(R.id.post_lay_footer);

		tv_postCount.setText("" + CommonUtil.getInt(theme.get("postCount")));
		tv_praiseCount.setText("" + CommonUtil.getInt(theme.get("praise")));

		inputView.setImageable(false);
		inputView.setVoiceable(false, "\u56de\u590d");
		inputView.setOnSendListener(new OnSendListener() {
			@Override
			public void sendVoice(String content, String time) {
			}
			@Override
			public void sendText(String content) {
				post(content);
				inputView.goneAll();
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				start = 0;
				loadPostList();
			}

			@Override
			public void onLoadMore() {
				loadPostList();
			}
		});
		lay_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputView.setVisibility(View.VISIBLE);
				lay_footer.setVisibility(View.GONE);
			}
		});
		// Any touch on the list or header hides the input and restores the footer; returning false
		// lets scrolling and clicks go on as normal.
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lay_footer.setVisibility(View.VISIBLE);
				inputView.setVisibility(View.GONE);
				return false;
			}
		};
		listView.setOnTouchListener(onTouchListener);
		header.setOnTouchListener(onTouchListener);

		lay_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				praise();
			}
		});
	}

	/**
	 * Disables the button before anything else, and only a network error re-enables it, so a
	 * second praise needs the screen to be reopened.
	 */
	private void praise() {
		lay_praise.setEnabled(false);
		// Compares the boxed userId with an int, so it unboxes and checks by value; a missing
		// userId throws.
		if ((Integer)theme.get("userId")==user.getId()) { //自己给自己点赞警告
			 ToastUtil.show(act, "\u4e0d\u80fd\u81ea\u5df1\u8d5e\u81ea\u5df1\u7684\u7559\u8a00");
		}else{
		Action action = new Action("addPraise", "theme");
		action.put("id", user.getId());
		action.put("themeId", themeId);
		action.put("ownerId", theme.get("userId"));

		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> data) {
				String result = (String) data.get("result");
				if (! "success".equals(result)) {
					ToastUtil.show(act, result);
				} else {
					ToastUtil.show(act, data.get("msg"));
					
					// Shows stored count + 1 but never writes it back to theme, so a later praise
					// still shows the same number.
					int praise = CommonUtil.getInt(theme.get("praise")) + 1;
					tv_praiseCount.setText("" + praise);
				}
			}

			@Override
			public void onErr(String result, String msg) {
				lay_praise.setEnabled(true);
				ToastUtil.show(act, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef,\u70b9\u8d5e\u5931\u8d25!");
			}
		});
		}
	}

	private void post(final String content) {
		Action action = new Action("addPost", "theme");
		action.put("themeId", themeId);
		// parentId 0 marks a top-level reply, as opposed to PostChildActivity, which sends the
		// reply's id.
		action.put("parentId", 0);
		action.put("id", user.getId());
		action.put("accepter", ownerId);
		action.put("content", content);
		// For top-level replies the tag is the theme text itself.
		action.put("tag", theme.get("content"));

		JsonTask task = new JsonTask(action);
		task.showLoading(this, "\u6b63\u5728\u56de\u590d");
		task.start(new TaskListener() {

			@Override
			public void onErr(String result, String msg) {
				ToastUtil.show(act, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef,\u56de\u590d\u5931\u8d25!");
				inputView.setText(content);
			}

			@Override
			public void onExecute(Map<String, Object> data) {
				String result = (String) data.get("result");
				if (! "success".equals(result)) {
					ToastUtil.show(act, result);
				} else {
					ToastUtil.show(act, "\u56de\u590d\u6210\u529f");
					
					// Appends the server's new post locally instead of reloading, so start is not
					// advanced for it.
					JSONObject post = JSON.parseObject((String)data.get("post"));
					adapter.getListItem().add(post);
					adapter.notifyDataSetChanged();
					
					int postCount = CommonUtil.getInt(theme.get("postCount")) + 1;
					tv_postCount.setText("" + postCount);
					// Written back so the next reply increments from the new value and
					// onSaveInstanceState keeps it.
					theme.put("postCount", postCount);
				}
			}
		});
	}

	private void loadPostList() {
		Action action = new Action("loadPost", "theme");
		action.put("start", start);
		action.put("themeId", themeId);
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onErr(String result, String msg) {
				listView.onErrFinish();
			}

			@Override
			public void onExecute(Map<String, Object> data) {
				// A page for offset 0 replaces the list; onFinish returns how many rows were added,
				// and the empty text shows when the first page has none.
				if (start == 0) {
					adapter.getListItem().clear();
					adapter.notifyDataSetChanged();
				}
				start += listView.onFinish(data, start, "\u8fd8\u6ca1\u6709\u4eba\u56de\u590d ,\u8d76\u7d27\u62a2\u6c99\u53d1");
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String json = savedInstanceState.getString("theme");
			theme = JSON.parseObject(json);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("theme", JSON.toJSONString(theme));
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			

			String json = data.getStringExtra("json");
			int position = data.getIntExtra("position", 0);
			// position indexes the adapter's list directly, which must match the index
			// PostChildActivity was started with.
			Map<String, Object> map = (Map<String, Object>) adapter.getListItem().get(position);
			String child = (String) map.get("child"); //获取子楼的json
			// Assumes childCount is always present; a null here throws on unboxing.
			int childCount = (Integer) map.get("childCount");
			map.put("childCount", (childCount + 1)); //楼中楼评论数加1更新

			// Nested replies are kept as a JSON string under "child"; it is parsed, appended to
			// and serialized again.
			List<Map> list = null;
			if (child == null) {
				list = new ArrayList<Map>();
			} else {
				list = JSON.parseArray(child, Map.class);
			}
			list.add(JSON.parseObject(json));  //增加“楼中楼”
			map.put("child", JSON.toJSONString(list));
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
