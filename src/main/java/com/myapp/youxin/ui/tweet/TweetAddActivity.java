/*
 * Lets the user compose a post: an editor capped at LIMIT characters with a face panel, and a
 * horizontal strip of up to nine image tiles. The text is saved as a draft under KEY in FILE on
 * every change and restored on create. Each tile is a FrameLayout holding the picture at child 0
 * and a delete button at child 1. The last tile is the add tile, tracked in picker; tapping it
 * opens the photo picker, and onActivityResult fills it and appends a new one. Sending needs
 * confirmation, then posts the text and image URLs, uploads the files on success, clears the draft
 * and finishes.
 */
package com.myapp.youxin.ui.tweet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.FileTask;
import com.telvitor.cmn.db.Share;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.IntentUtil;
import com.myapp.youxin.utils.ScreenUtil;
import com.myapp.youxin.view.FaceView;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.bean.FileURL;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.dialog.SelectDialog.OnSelectListener;
import com.telvitor.cmn.img.ByteFactory;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.photo.PhotoActivity;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 编辑帖子界面
 */
public class TweetAddActivity extends BaseActivity {

	/**
	 * Name of the Share store holding the unsent draft; KEY below is the entry inside it.
	 */
	private static final String FILE = "editer";
	private static final String KEY = "tweet";
	/**
	 * WIDTH is the tile side in dp; LIMIT is the most characters the editor keeps.
	 */
	private static final int WIDTH = 120, LIMIT = 500;

	private HorizontalScrollView scroll;
	private LinearLayout picker_parent;
	private TextView btn_send, text_limit, image_limit;
	public EditText et_content;
	private FaceView faceView;
	private Share sp;
	/**
	 * One listener instance is shared, but it is attached only to the newest add tile.
	 */
	private OnImageSelectListener listener;
	/**
	 * The current add tile that a picked photo will fill; it is null once nine tiles are filled,
	 * because addImagePicker then returns null.
	 */
	private ImageView picker;
	private TweetAddActivity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so anonymous listeners can reach the activity, where this would mean the listener.
		act = this;
		// The TextView returned with the themed layout becomes the send button.
		btn_send = ThemeUtil.setTheme(this, R.layout.activity_tweet_add, "发布动态");
		btn_send.setVisibility(View.VISIBLE);
		btn_send.setText("发布");
		initView();
		setEditHeight();
	}

	private void setEditHeight() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) et_content
				.getLayoutParams();
		// Editor height is ScreenUtil.getHip minus 450 dp in pixels; the params object is changed
		// in place.
		int height = ScreenUtil.getHip(this) - ScreenUtil.dip2px(this, 450);
		params.height = height;
	}

	public void initView() {
		faceView = (FaceView) findViewById(R.id.tweetadd_face);
		picker_parent = (LinearLayout) findViewById(R.id.tweetadd_img_parent);
		et_content = (EditText) findViewById(R.id.tweetadd_content);
		text_limit = (TextView) findViewById(R.id.tweetadd_text_limit);
		image_limit = (TextView) findViewById(R.id.tweetadd_image_limit);
		scroll = (HorizontalScrollView) findViewById(R.id.tweetadd_picker_scroll);
		listener = new OnImageSelectListener();
		faceView.init(et_content);

		// The face panel's 180 dp is split into six rows; at a density of 2 that is 360 px / 6 =
		// 60 px per face.
		float height = ScreenUtil.dip2px(act, 180) / 6f;
		faceView.setFaceHeight((int) height);

		// On the empty strip this shows 0/9 and creates the first add tile.
		addImagePicker();
		sp = new Share(this, FILE);
		if (sp.getValue(KEY) != null) {
			et_content.setText(sp.getValue(KEY));
		}
		text_limit.setText("0/500");
		btn_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Trimmed, so text that is only whitespace leads to no dialog and no post.
				final String content = et_content.getText().toString().trim();
				if (!content.equals("")) {
					SelectDialog dialog = new SelectDialog(act, "温馨提示",
							"发布色情、广告等信息将会被系统自动识别，等级被清0，并被永久封禁,请确认是健康向上的内容.", "取消",
							"确定发布");
					dialog.setOnSelectListener(new OnSelectListener() {

						@Override
						public void onConfirm() {
							// Publishing happens only on confirm; cancel leaves the editor as it
							// is.
							add(content);

						}

						@Override
						public void onCancel() {

						}
					});
				}

			}
		});

		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = s.toString();
				// Text over the limit is cut to its first 500 characters. Replacing it with
				// setText("") and then append re-enters this watcher with text inside the limit
				// and leaves the cursor at the end; a paste reaching 520 characters ends at 500.
				if (content.length() > LIMIT) {
					content = content.substring(0, LIMIT);
					et_content.setText("");
					et_content.append(content);
				}
				// Saving on every change keeps the draft if the user leaves without sending.
				sp.putValue(KEY, content);
				text_limit.setText(content.length() + "/" + LIMIT);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable e) {

			}
		});

	}

	/**
	 * Called when the strip holds only filled tiles. The count shown is that number: first 0, then
	 * 1 after the first photo, up to 9, when no add tile is made and null is returned.
	 */
	private ImageView addImagePicker() {
		int count = picker_parent.getChildCount();
		image_limit.setText(count + "/9");

		ImageView view = null;
		if (count < 9) {
			// The earlier tiles are all filled, so their picture click is removed and their delete
			// button shown; only the new tile opens the picker.
			for (int i = 0; i < count; i++) {
				FrameLayout item = (FrameLayout) picker_parent.getChildAt(i);
				ImageView iv = (ImageView) item.getChildAt(0);
				iv.setOnClickListener(null);
				ImageView ivDel = (ImageView) item.getChildAt(1);
				ivDel.setVisibility(View.VISIBLE);
			}
			final FrameLayout frame = new FrameLayout(this);
			view = new ImageView(this);
			setImageViewSize(view);
			frame.addView(view);
			view.setImageResource(R.drawable.imagepicker_add);
			ImageView viewDel = new ImageView(this);
			viewDel.setImageResource(R.drawable.ic_image_del);
			// A delete button is hidden while its tile is still the empty add tile.
			viewDel.setVisibility(View.GONE);

			int width = ScreenUtil.dip2px(this, 20);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					width, width);
			param.gravity = Gravity.RIGHT | Gravity.TOP;
			viewDel.setLayoutParams(param);
			viewDel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Removing a filled tile frees a slot; a full strip has no add tile, so one is
					// made again, otherwise only the counter changes.
					picker_parent.removeView(frame);
					if (picker == null) {
						picker = addImagePicker();
					} else {
						// The minus one leaves out the add tile: with four children left, the
						// counter reads 3/9.
						image_limit.setText(picker_parent.getChildCount() - 1 + "/9");
					}
				}
			});
			frame.addView(viewDel);
			picker_parent.addView(frame);
			view.setOnClickListener(listener);
			// Posted so the scroll runs after the new tile is added, moving the strip to a fixed
			// offset toward its end.
			handler.post(runnable);

		}
		return view;
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			scroll.scrollTo(1200, 0);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Records the tapped add tile for onActivityResult and asks for only the free slots: three
	 * filled tiles plus the add tile make four children, so 9 - 3 = 6 photos.
	 */
	class OnImageSelectListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			picker = (ImageView) view;
			int count = picker_parent.getChildCount() - 1;
			IntentUtil.toPhotoActivity(act, 9 - count);
		}
	}

	/**
	 * Builds the post from the tile tags, which hold the picked file paths. A tag that converts to
	 * an empty string, as on the add tile, is skipped. Each path becomes a FileURL under "theme",
	 * and the URLs are joined with a pipe, the trailing one cut off: two images give "u1|u2", none
	 * gives "".
	 */
	private void add(String content) {
		StringBuilder sb = new StringBuilder();
		final List<FileURL> list = new ArrayList<FileURL>();
		int count = picker_parent.getChildCount();
		for (int i = 0; i < count; i++) {
			FrameLayout frame = (FrameLayout) picker_parent.getChildAt(i);
			ImageView iv = (ImageView) frame.getChildAt(0);
			String path = CommonUtil.toString(iv.getTag());
			if (!"".equals(path)) {
				FileURL fileurl = new FileURL("theme", path);
				list.add(fileurl);
				sb.append(fileurl.getUrl() + "|");
			}
		}
		String images = "";
		if (sb.length() > 0) {
			images = sb.substring(0, sb.length() - 1);
		}

		Action action = new Action("addTheme", "theme");
		action.put("id", app.getCurrentUser().getId());
		action.put("content", content);
		action.put("images", images);
		JsonTask task = new JsonTask(action);
		task.showLoading(this, "正在发表");
		task.start(new TaskListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onExecute(Map<String, Object> map) {
				String result = (String) map.get("result");
				// Any result other than "success" is shown as a toast and the activity stays open.
				if (!result.equals("success")) {
					ToastUtil.show(act, result);
				} else {
					// Files are uploaded only after the server accepted the post, using the same
					// FileURL objects whose URLs were sent.
					for (FileURL fileUrl : list) {
						FileTask task = new FileTask(act, fileUrl);
						task.upLoad();
					}
					ToastUtil.show(act, "发表成功!");
					// The sent draft is cleared, and the flag set next makes TweetActivity reload
					// its list.
					sp.clear();
					TweetActivity.ALL_REFREASH = true;
					act.finish();
				}
			}

			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
			}
		});

	}

	private void setImageViewSize(ImageView iv) {
		int width = ScreenUtil.dip2px(this, WIDTH);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width,
				width);
		// The margins are in pixels, not dp, unlike the side length.
		param.setMargins(5, 0, 5, 0);
		iv.setLayoutParams(param);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code PhotoActivity.OK carries the "photos" extra, a JSON array of file paths.
		if (resultCode == PhotoActivity.OK) {
			// Each path fills the current add tile: the tag stores the path that add() reads
			// later, and a thumbnail is shown. A new add tile is then made, and once nine are
			// filled the loop stops and drops any remaining paths.
			String json = data.getStringExtra("photos");
			List<String> list = JSON.parseArray(json, String.class);
			for (String path : list) {
				picker.setTag(path);
				picker.setImageBitmap(ByteFactory.getBreviaryBitmap(path));
				picker = addImagePicker();
				if (picker == null) {
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
