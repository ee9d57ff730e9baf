/*
 * Lets the user create a new group, or edit one when the intent carries a "group" JSON extra,
 * using one form with name, type and intro fields and an avatar picture. A text watcher caps
 * typing per field, and the chosen picture's path is kept in the avatar view's tag. The finish
 * button validates, then sends "createGroup" or "editGroup" depending on whether group is null.
 * The avatar file is uploaded through FileTask from the request callback. The activity is pushed
 * on ExitApplication's stack in onCreate and popped in onDestroy.
 */
package com.myapp.youxin.ui.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.FileTask;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.ExitApplication;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.bean.FileURL;
import com.telvitor.cmn.img.ByteFactory;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.photo.PhotoActivity;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

public class GroupCreateActivity extends BaseActivity {

	// 上下文
	private GroupCreateActivity act;
	/**
	 * 要修改的group
	 */
	private Group group;

	private Button btn_finish, btn_select;

	private EditText et_name, et_intro, et_type;

	// 群组头像
	private ImageView iv_avator;

	// 文字输入限制
	private class TextLimitListener implements TextWatcher {

		/**
		 * The field this watcher caps; its view id selects the limit.
		 */
		private EditText et;

		public TextLimitListener(EditText et) {
			this.et = et;
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The limits are 10 characters for the name, 4 for the type and 150 for the intro.
			// Example: a paste that makes the name 12 characters long keeps only the first 10.
			// Clearing and then appending puts the cursor at the end, and the change events those
			// two calls fire see 0 and then 10 characters, so nothing is cut again.
			String value = et.getText().toString(); // 文字
			if (et.getId() == R.id.group_edit_name) {
				if (value.length() > 10) {
					value = value.substring(0, 10);
					et.setText("");
					et.append(value);
				}
			} else if (et.getId() == R.id.group_edit_type) {
				if (value.length() > 4) {
					value = value.substring(0, 4);
					et.setText("");
					et.append(value);
				}
			} else if (et.getId() == R.id.group_edit_intro) {
				if (value.length() > 150) {
					value = value.substring(0, 150);
					et.setText("");
					et.append(value);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().push(this);
		ThemeUtil.setTheme(this, R.layout.activity_group_create, "创建群组");
		act = this;
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().pop();
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		iv_avator = (ImageView) findViewById(R.id.group_edit_avator);
		et_name = (EditText) findViewById(R.id.group_edit_name);
		et_type = (EditText) findViewById(R.id.group_edit_type);
		et_intro = (EditText) findViewById(R.id.group_edit_intro);
		btn_select = (Button) findViewById(R.id.group_edit_select);
		btn_finish = (Button) findViewById(R.id.group_edit_finish);
		// In create mode an empty avatar string is passed to ImgLoader together with the
		// group_avator drawable.
		String avator = "";
		Intent intent = getIntent();
		// A "group" extra switches the form to edit mode. The fields are prefilled, the button
		// reads 修改, and the non-null group later routes the finish button to editGroup.
		if (intent.getStringExtra("group") != null) {
			String json = intent.getStringExtra("group");
			group = JSON.parseObject(json, Group.class);
			avator = group.getAvator();
			et_name.setText(group.getName());
			et_intro.setText(group.getIntro());
			et_type.setText(group.getType());
			btn_finish.setText("修改");
		}
		ImgLoader.loadAvator(this, iv_avator, avator, R.drawable.group_avator);
		// 选择头像
		iv_avator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Request code 1 is passed, but onActivityResult reacts only to the result code.
				IntentUtil.toPhotoActivity(act, 1);
			}
		});
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString().trim();
				String intro = et_intro.getText().toString().trim();
				String type = et_type.getText().toString().trim();
				// Values are trimmed before check, so a name or type made only of whitespace
				// counts as empty.
				if (check(name, intro, type)) {
					if (group == null)
						createGroup(name, intro, type);
					else
						editGroup(name, intro, type);
				}
			}
		});
		btn_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ToastUtil.show(act, "暂不支持选择！");
			}
		});
		// One watcher per field; each keeps its own EditText to pick the limit.
		et_name.addTextChangedListener(new TextLimitListener(et_name));
		et_intro.addTextChangedListener(new TextLimitListener(et_intro));
		et_type.addTextChangedListener(new TextLimitListener(et_type));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo screen reports a chosen image with result code PhotoActivity.OK; requestCode is not
		// checked.
		if (resultCode == PhotoActivity.OK) {
			String path = CommonUtil.getPath(data);
			Bitmap bitmap = ByteFactory.getAvatorBitmap(path); // 对获取的位图进行压缩处理
			iv_avator.setImageBitmap(bitmap);
			// The path, not the bitmap, is what createGroup and editGroup later read to build the
			// upload.
			iv_avator.setTag(path);// 让头像的tag保存路径地址
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 修改群组
	 */
	private void editGroup(String name, String intro, String type) {
		// An empty tag path means no picture was chosen in this session, so the request carries no
		// avatar and no upload runs.
		final String path = CommonUtil.toString(iv_avator.getTag());
		final FileURL fileUrl = new FileURL("avator", path);
		Action action = Action.build(app, "editGroup", "group");
		action.put("intro", intro);
		action.put("type", type);
		action.put("groupId", group.getId());
		action.put("name", name);
		if (!"".equals(path)) {
			action.put("avator", fileUrl.getUrl());
		}
		JsonTask task = new JsonTask(action);
		task.showLoading(this, "正在修改");
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				// The upload runs whenever a path is set, before the reply's result is read; only
				// a "success" result closes the screen through exitFromStack.
				if (!"".equals(path)) {
					FileTask task = new FileTask(act, fileUrl);
					task.upLoadAvator();
				}
				String result = (String) map.get("result");
				if (!result.equals("success")) {
					ToastUtil.show(act, result);
				} else {
					ToastUtil.show(act, "修改成功");
					ExitApplication.getInstance().exitFromStack();
				}
			}

			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, "网络连接错误，修改失败!");
			}
		});
	}

	/**
	 * 创建群组
	 */
	private void createGroup(String name, String intro, String type) {
		final String path = CommonUtil.toString(iv_avator.getTag());
		// A new group needs a picture; without one no request is sent.
		if ("".equals(path)) {
			ToastUtil.show(this, "你还没有设置头像");
		} else {
			final FileURL fileUrl = new FileURL("avator", path);
			Action action = Action.build(act, "createGroup", "group");
			action.put("intro", intro);
			action.put("type", type);
			action.put("name", name);
			action.put("avator", fileUrl.getUrl());
			JsonTask task = new JsonTask(action);
			task.showLoading(act, "正在创建群组");
			task.start(new TaskListener() {
				@Override
				public void onExecute(Map<String, Object> map) {
					String result = (String) map.get("result");
					if (!"success".equals(result)) {
						ToastUtil.show(act, result);
					} else {
						// Unlike editGroup, here the file is uploaded only after a "success"
						// result, and the screen then closes with finish.
						FileTask task = new FileTask(act, fileUrl);
						task.upLoadAvator();
						ToastUtil.show(act, "创建成功!");
						act.finish();
					}
				}

				@Override
				public void onErr(String json, String err) {
					ToastUtil.show(act, "网络连接错误，创建失败!");
				}
			});
		}
	}

	/**
	 * 检测输入的群组信息是否符合
	 */
	private boolean check(String name, String intro, String type) {
		// Name and type must be non-empty, while intro may be empty. A false result has already
		// shown a toast naming the first missing field.
		if (name.length() == 0) {
			ToastUtil.show(this, "你还没有填写群组的名称");
		} else if (type.length() == 0) {
			ToastUtil.show(this, "你还没有填写群组类型");
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restoring group keeps the screen in edit or create mode, since the finish button chooses
		// by whether group is null.
		if (savedInstanceState != null) {
			String json = savedInstanceState.getString("group");
			group = JSON.parseObject(json, Group.class);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("group", JSON.toJSONString(group));
		super.onSaveInstanceState(outState);
	}
}
