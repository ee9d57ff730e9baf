/*
 * Shows one group's profile, parsed from the JSON extra "group", and offers actions that depend on
 * membership and role. onCreate parses the group and sets the joined flag from the locally stored
 * group list. initView then fills the fields and decides which controls are visible. Members get
 * the member list, the message setting and the record entry, while non-members get a join button.
 * Each action (join request, message setting, disband, leave) sends a JsonTask request and reports
 * the result by toast, and the group is saved to and restored from instance state as JSON.
 */
package com.myapp.youxin.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.msg.RecordGroupActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.ExitApplication;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.EditDialog;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;
import java.util.UUID;

public class GroupDataActivity extends BaseActivity {

	/**
	 * Held so anonymous listeners and task callbacks can use the activity as a Context.
	 */
	private GroupDataActivity act;
	private ImageView iv_avator;
	private TextView tv_name, tv_experience, tv_count,
			tv_lv, tv_id, tv_intro, tv_owner, tv_date, tv_type;
	private Group group;
	private Button btn;
	private User user;
	private RelativeLayout btn_edit, btn_del, btn_log, btn_exit;
	/**
	 * 是否已经加入对应群
	 */
	private int hasJoin = 0;
	private RadioButton rb_accept, rb_close;
	private RelativeLayout rb_parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().push(this);
		act = this;
		String json = getIntent().getStringExtra("group");
		// Every later step reads group, so this parse must come first.
		group = JSON.parseObject(json, Group.class);

		// 判断是否已经加入该群
		if (BeanData.getMyGroupById(this, group.getId()) != null) {
			// Joined means the group is found in the locally stored list of the user's groups; no
			// server call is made for this.
			hasJoin = 1;
		}

		// Needed before initView, which compares this user's id with the group owner.
		user = app.getCurrentUser();
		// Sets the layout, so it must run before initView looks up views.
		ThemeUtil.setTheme(this, R.layout.activity_group_data, "群组信息");
		setTitle(group.getName());

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().pop();
	}

	private void initView() {
		iv_avator = (ImageView) findViewById(R.id.group_data_avator);
		tv_name = (TextView) findViewById(R.id.group_data_name);
		tv_count = (TextView) findViewById(R.id.group_data_count);
		tv_lv = (TextView) findViewById(R.id.group_data_lv);
		tv_intro = (TextView) findViewById(R.id.group_data_intro);
		tv_experience = (TextView) findViewById(R.id.group_data_experience);
		tv_id = (TextView) findViewById(R.id.group_data_id);
		tv_owner = (TextView) findViewById(R.id.group_data_owner);
		tv_type = (TextView) findViewById(R.id.group_data_type);
		tv_date = (TextView) findViewById(R.id.group_data_date);

		btn = (Button) findViewById(R.id.group_data_btn);

		rb_accept = (RadioButton) findViewById(R.id.group_data_msgaccept);
		rb_close = (RadioButton) findViewById(R.id.group_data_msgclose);
		rb_parent = (RelativeLayout) findViewById(R.id.group_data_msgset_parent);

		btn_edit = (RelativeLayout) findViewById(R.id.group_data_edit);
		btn_del = (RelativeLayout) findViewById(R.id.group_data_del);
		btn_log = (RelativeLayout) findViewById(R.id.group_data_log);
		btn_exit = (RelativeLayout) findViewById(R.id.group_data_exit);

		ImgLoader.loadAvator(this, iv_avator, group.getAvator(),
				R.drawable.group_avator);
		tv_name.setText(group.getName());
		// Shown as members over capacity, for example 12/50.
		tv_count.setText(group.getCount() + "/" + group.getSize());
		tv_lv.setText(group.getLv() + "");
		tv_experience.setText(group.getExperience() + "");
		tv_intro.setText(group.getIntro());
		tv_type.setText(group.getType());
		tv_id.setText(group.getId() + "");
		tv_owner.setText(group.getOwnerName());
		tv_date.setText(CommonUtil.timeToString(group.getDate(), "yyyy-MM-dd"));

		// Non-members lose the leave entry here as well, whatever the owner check below decides.
		if (hasJoin == 1) {
			btn.setText("查看群成员");
			rb_parent.setVisibility(View.VISIBLE);
			btn_log.setVisibility(View.VISIBLE);
		} else {
			btn.setText("加入该群");
			rb_parent.setVisibility(View.GONE);
			btn_log.setVisibility(View.GONE);
			btn_exit.setVisibility(View.GONE);

		}

		// Any accept value of zero or more checks the accept button and a negative one checks
		// close, matching the 0 and -1 that the two buttons send.
		if (group.getAccept() >= 0) {
			rb_accept.setChecked(true);
		} else {
			rb_close.setChecked(true);
		}

		iv_avator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.toImage(act, group.getAvator());
			}
		});

		// The tap itself checks the button; the server call follows, and resetRb undoes the choice
		// if it fails.
		rb_accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setGroupAccept(0);
			}
		});

		rb_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setGroupAccept(-1);
			}
		});

		// 如果群人数满了
		if (group.getCount() >= group.getSize() && hasJoin != 1) {
			// Hidden only for non-members of a full group, e.g. count 50 with size 50; a member
			// keeps the member-list button.
			btn.setVisibility(View.GONE);
		}

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasJoin == 1) {
					// GroupMemberActivity reads the group back from BeanData rather than from an
					// intent extra, so it is stored first.
					BeanData.setGroup(group, act);
					IntentUtil.to(act, GroupMemberActivity.class);
				} else {
					showJoinDialog();
				}
			}
		});

		// 如果不是群主
		if (group.getOwner() != user.getId()) {
			// Only the owner keeps edit and disband, and the owner cannot leave; user id 1 gets
			// edit and disband back further down.
			btn_edit.setVisibility(View.GONE);
			btn_del.setVisibility(View.GONE);
		} else {
			btn_exit.setVisibility(View.GONE);
		}

		btn_log.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, RecordGroupActivity.class);
				intent.putExtra("id", group.getId());
				act.startActivity(intent);
			}
		});

		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, GroupCreateActivity.class);
				// The edit screen receives the whole group as JSON under the same key this screen
				// reads.
				intent.putExtra("group", JSON.toJSONString(group));
				act.startActivity(intent);
			}
		});

		btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first argument is the server method name and the second the verb used in the
				// prompt and toasts.
				delOrExitDialog("delGroup", "解散");
			}
		});

		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delOrExitDialog("exitGroup", "退出");
			}
		});

		// id 为 1 的用户也可编辑和解散群
		if (user.getId() == 1) {
			// Runs after the owner check, so it overrides the hiding done there.
			btn_edit.setVisibility(View.VISIBLE);
			btn_del.setVisibility(View.VISIBLE);
		}

		tv_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the member list on a name tap even for non-members, unlike the main
				// button.
				BeanData.setGroup(group, act);
				IntentUtil.to(act, GroupMemberActivity.class);
			}
		});
	}

	/**
	 * Asks for a verification text and passes it to join when the dialog finishes.
	 */
	private void showJoinDialog() {
		EditDialog dialog = new EditDialog(this, "请输入群验证消息");
		dialog.setOnEditListener(new EditDialog.OnEditListener() {

			@Override
			public void onFinish(String text) {
				join(text);
			}
		});
	}

	/**
	 * Sends a join request as a message to the group owner, tagged reqJoinGroup, carrying the
	 * entered text and the sender's id, name and avatar.
	 */
	private void join(String text) {
		Msg msg = new Msg();
		msg.setAccepter(group.getOwner());
		msg.setDate(System.currentTimeMillis());
		msg.setSender(app.getCurrentUser().getId());
		msg.setGroupId(group.getId());
		msg.setGroupName(group.getName());
		// A random UUID gives each request message its own id.
		msg.setId(UUID.randomUUID().toString());
		msg.setAvator(app.getCurrentUser().getAvator());
		msg.setContent(text);
		msg.setSenderName(app.getCurrentUser().getNickname());
		msg.setDescription("checkMessage");
		msg.setTag("reqJoinGroup");

		Action action = new Action("checkMessage", "msg");
		action.put("msg", JSON.toJSONString(msg));

		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> data) {
				String result = (String) data.get("result");
				// Any result other than success is shown as the error text; on success the button
				// is disabled, which stops further join requests from this screen.
				if (!"success".equals(result)) {
					ToastUtil.show(act, result);
				} else {
					ToastUtil.show(act, "请求消息已发送!");
					btn.setText("已申请加入");
					btn.setEnabled(false);
				}
			}

			@Override
			public void onErr(String errType, String err) {
				ToastUtil.show(act, "网络连接错误，发送失败!");
			}
		});
	}

	/**
	 * Stores the user's message setting for this group on the server; 0 accepts and -1 closes.
	 */
	private void setGroupAccept(int accept) {
		Action action = Action.build(app, "setGroupAccept", "group");
		action.put("accept", accept);
		action.put("userId", user.getId());
		action.put("groupId", group.getId());
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> data) {
				String result = (String) data.get("result");
				// 失败返回消息提示
				if (!"success".equals(result)) {
					ToastUtil.show(act, result);
					// On a failed save the radio choice is reverted so the screen goes back to its
					// previous setting.
					resetRb();
				}
				// 成功什么都不用做
			}

			@Override
			public void onErr(String errType, String err) {
				ToastUtil.show(act, "网络连接错误，群消息设置失败!");
				resetRb();
			}
		});
	}

	/**
	 * Flips the check: if accept is not checked it becomes checked, otherwise close does, undoing
	 * the tap that started setGroupAccept.
	 */
	private void resetRb() {
		if (!rb_accept.isChecked()) {
			rb_accept.setChecked(true);
		} else {
			rb_close.setChecked(true);
		}
	}

	/**
	 * Asks for confirmation before a disband or leave; the verb text fills the prompt.
	 */
	private void delOrExitDialog(final String action, final String text) {
		SelectDialog dialog = new SelectDialog(this, "确认要" + text + "群组吗?");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {

			@Override
			public void onConfirm() {
				exitOrDelGroup(action, text);
				// Leaves through the app's screen stack as soon as the request has started,
				// without waiting for its result.
				ExitApplication.getInstance().exitFromStack();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Calls the given group method with only the group id; the verb text is reused in the success
	 * and failure toasts.
	 */
	private void exitOrDelGroup(String method, final String text) {
		Action action = Action.build(app, method, "group");
		action.put("groupId", group.getId());
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> data) {
				String result = (String) data.get("result");
				// 失败返回消息提示
				if (!"success".equals(result)) {
					ToastUtil.show(act, result);
				} else {
					ToastUtil.show(act, text + "群组成功!");
				}
			}

			@Override
			public void onErr(String errType, String err) {
				ToastUtil.show(act, "网络连接错误," + text + "群组失败!");
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// group is rebuilt from the JSON written by onSaveInstanceState under the key group.
		if (savedInstanceState != null) {
			String json = savedInstanceState.getString("group");
			group = JSON.parseObject(json, Group.class);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved as JSON so it can be rebuilt when the activity is recreated.
		outState.putString("group", JSON.toJSONString(group));
		super.onSaveInstanceState(outState);
	}
}
