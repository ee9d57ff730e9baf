/*
 * Lets an administrator edit a user's profile. onCreate reads the "id" extra, and when it is
 * positive, loadUserData sends a "loadUserById" request and fills the fields, avator and admin
 * from the reply. The four admin buttons toggle bits of the shared admin mask, and each button's
 * label records which state it is in. edit parses every field and sends an "editUser" request
 * carrying that mask and the current avator string. Fields for role, value, VIP, level and extra
 * info are hidden unless the current user's id is 1.
 */
package com.myapp.youxin.ui.console;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

public class EditUserActivity extends BaseActivity {
	private EditText et_id, et_nickname, et_sex, et_note, et_value,et_vip,et_role,et_lv;
	private TextView tv_other;
	private Button admin_edit, admin_send, admin_theme, admin_post;
	private Button btn_edit,btn_deleteAvator;
	private User user;
	/**
	 * Target user id from the intent, or 0 when the extra is absent; with 0 nothing is loaded and
	 * et_id stays empty, so edit's parse of it throws.
	 */
	private int id;
	/**
	 * Empty until loadUserData copies the user's avatar; the delete button resets it to empty, and
	 * edit sends whatever it holds.
	 */
	private String avator="";
	/**
	 * Permission bit mask: 8, 4, 2 and 1 mark the edit, chat, theme and post bans named on the
	 * admin buttons.
	 */
	private int admin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_edituser, "修改信息");
		
		initView();
		
		user = app.getCurrentUser();
		id = getIntent().getIntExtra("id", 0);
		if(id > 0){
			et_id.setText(id+"");
			loadUserData();
		}
		// The id is display-only, so edit always sends the id that came from the intent.
		et_id.setEnabled(false);
		
		// Hiding these views does not stop them being sent: loadUserData still fills them and edit
		// still parses them.
		if(user.getId() != 1){
			et_role.setVisibility(View.GONE);
			et_value.setVisibility(View.GONE);
			et_vip.setVisibility(View.GONE);
			tv_other.setVisibility(View.GONE);
			et_lv.setVisibility(View.GONE);
		}
	}

	public void initView(){
		admin_edit = (Button) findViewById(R.id.edituser_admin_edit);
		admin_send = (Button) findViewById(R.id.edituser_admin_send);
		admin_theme = (Button) findViewById(R.id.edituser_admin_theme);
		admin_post = (Button) findViewById(R.id.edituser_admin_post);
		// One listener serves all four buttons and tells them apart by view id.
		AdminClickListener l = new AdminClickListener();
		admin_edit.setOnClickListener(l);
		admin_send.setOnClickListener(l);
		admin_theme.setOnClickListener(l);
		admin_post.setOnClickListener(l);
		
		et_role = (EditText) findViewById(R.id.edituser_role);
		et_id = (EditText) findViewById(R.id.edituser_id);
		et_nickname = (EditText) findViewById(R.id.edituser_nickname);
		et_sex = (EditText) findViewById(R.id.edituser_sex);
		et_note = (EditText) findViewById(R.id.edituser_note);
		et_value = (EditText) findViewById(R.id.edituser_value);
		et_vip = (EditText) findViewById(R.id.edituser_vip);
		et_lv = (EditText) findViewById(R.id.edituser_lv);
		btn_edit = (Button) findViewById(R.id.edituser_edit);
		btn_deleteAvator = (Button) findViewById(R.id.edituser_deleteAvator);
		tv_other = (TextView) findViewById(R.id.edituser_other);
		
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					edit();
				} catch (Exception e) {
					ToastUtil.show(act, "信息填写不完整");
				}
			}
		});
		btn_deleteAvator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing only changes local state; the server sees it when edit runs. Disabling
				// the button keeps it from being pressed again until data reloads.
				avator = "";
				btn_deleteAvator.setEnabled(false);
				btn_deleteAvator.setText("头像已删除");
			}
		});
	}
	
	/**
	 * 执行编辑操作
	 */
	private void edit(){
		String nickname = et_nickname.getText().toString().trim();
		String note = et_note.getText().toString().trim();
		String role = et_role.getText().toString().trim();
		// Five parses run before the request is built, so a single non-numeric field such as "abc"
		// in sex aborts the whole edit.
		int userId = Integer.parseInt(et_id.getText().toString().trim());
		int value = Integer.parseInt(et_value.getText().toString().trim());
		int vip = Integer.parseInt(et_vip.getText().toString().trim());
		int lv = Integer.parseInt(et_lv.getText().toString().trim());
		int sex = Integer.parseInt(et_sex.getText().toString().trim());
		Action action = Action.build(act, "editUser", "user");
		action.put("userId", userId);
		action.put("nickname", nickname);
		action.put("note", note);
		action.put("vip", vip);
		action.put("value", value);
		action.put("sex", sex);
		action.put("lv", lv);
		action.put("role", role);
		action.put("avator", avator);
		action.put("admin", admin);
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				// The result is shown and the screen closed whatever the result says; onErr is
				// empty, so a failed request leaves the screen open with no message.
				ToastUtil.show(act, map.get("result"));
				act.finish();
			}
			@Override
			public void onErr(String json, String err) {}
		});
	}
	
	public void loadUserData(){
		// Both buttons stay disabled until the reply arrives, so edit cannot send the blank fields
		// and the initial empty avator before real data is loaded.
		btn_edit.setText("等待数据");
		btn_edit.setEnabled(false);
		btn_deleteAvator.setText("等待数据");
		btn_deleteAvator.setEnabled(false);
		
		Action action = new Action("loadUserById","user");
		action.put("userId", id);
		action.put("myId", app.getCurrentUser().getId());
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				String json = (String) map.get("user");
				// This local user shadows the field, so the current user held in the field is
				// unchanged.
				User user = JSON.parseObject(json, User.class);
				// With no such user, both buttons keep their disabled waiting state, so nothing
				// can be sent.
				if(user == null){
					Toast.makeText(act, "用户不存在！", Toast.LENGTH_SHORT).show();
				}
				else{
					et_nickname.setText(user.getNickname());
					et_note.setText(user.getNote());
					et_role.setText(user.getRole());
					et_value.setText(user.getValue()+"");
					et_vip.setText(user.getVip()+"");
					et_lv.setText(user.getLv()+"");
					et_sex.setText(user.getSex()+"");
					avator = user.getAvator();
					
					// Cleared first so the appended lines replace any earlier text instead of
					// piling up.
					tv_other.setText("");
					tv_other.append("邮箱:"+user.getUsername()); tv_other.append("\r\n");
					tv_other.append("位置:"+user.getLocation()); tv_other.append("\r\n");
					tv_other.append("版本:"+user.getVersion()+"   "); tv_other.append("在线状态:"+user.getOnline());tv_other.append("\r\n");
					
					btn_edit.setText("修改");
					btn_edit.setEnabled(true);
					
					btn_deleteAvator.setText("删除头像");
					btn_deleteAvator.setEnabled(true);
					
					// Example: admin 10 is 8|2, so the edit and theme buttons show their banned
					// labels while the chat and post buttons keep their layout text.
					admin = user.getAdmin();
					if((admin&8) >0){ admin_edit.setText("修改已封");}
					if((admin&4) >0){ admin_send.setText("聊天已封");}
					if((admin&2) >0){ admin_theme.setText("动态已封");}
					if((admin&1) >0){ admin_post.setText("回帖已封");}
				}
			}
			@Override
			public void onErr(String json, String err) {}
		});
	}
	
	/**
	 * If a button shows its plain label, the click sets that bit and switches to the banned label;
	 * any other label clears the bit. Example: admin 9, clicking the edit button when it shows
	 * "修改已封" gives 9 & ~8 = 1.
	 */
	class AdminClickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// This local id shadows the field holding the target user's id.
			int id = arg0.getId();
			Button btn = (Button)arg0;
			String text = btn.getText().toString();
			switch(id){
				case R.id.edituser_admin_edit:
					if(text.equals("修改")){ admin |= 8; btn.setText("修改已封"); }
					else{ admin &= ~8; btn.setText("修改"); }
					break;
				case R.id.edituser_admin_send:
					if(text.equals("聊天")){ admin |= 4; btn.setText("聊天已封"); }
					else{ admin &= ~4; btn.setText("聊天"); }
					break;
				case R.id.edituser_admin_theme:
					if(text.equals("动态")){ admin |= 2; btn.setText("动态已封"); }
					else{ admin &= ~2; btn.setText("动态"); }
					break;
				case R.id.edituser_admin_post:
					if(text.equals("回帖")){ admin |= 1; btn.setText("回帖已封"); }
					else{ admin &= ~1; btn.setText("回帖"); }
					break;
			}
		}
	}
}
