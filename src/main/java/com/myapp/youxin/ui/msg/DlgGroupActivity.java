/*
 * Group chat screen built on DlgBaseActivity. It reads the current group from BeanData, registers
 * its handler with the app under NAME, and shows that group's "groupChat" history. Each outgoing
 * message gets the group's id and name, is added to the list at once, timestamped, stored and
 * recorded as a session before the base class sends it. The group is marked read on open, on every
 * handler reload and on pause. The activity is pushed on ExitApplication's stack in onCreate and
 * popped in onDestroy.
 */
package com.myapp.youxin.ui.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.adapter.MessageListAdapter;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.db.DBSession;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.model.Session;
import com.myapp.youxin.ui.group.GroupDataActivity;
import com.myapp.youxin.utils.ExitApplication;
import com.myapp.youxin.utils.TimestampUtil;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 群消息聊天页面
 *
 */
public class DlgGroupActivity extends DlgBaseActivity {
	
	public final static String NAME = "DlgGroupActivity";
	private Group group;
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		// The Message content is not used; any message posted to this handler reloads the list and
		// marks the group read.
		public void handleMessage(Message msg) { 
			initList();
			/*标记为已读*/
			dbMsg.markMsg(group.getId(), "groupChat");
			// The list follows only a view that was at the bottom. For example, with 10 rows
			// getCount() - 2 is 8, so if row 8 is the last visible one the list selects row 8;
			// otherwise the scroll position stays.
			int index = listView.getLastVisiblePosition();
			int size = listView.getCount() - 2;
			if(size == index){
				listView.setSelection(index);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().push(this);
		// group must be loaded before super.onCreate, because the base onCreate calls setTheme,
		// which reads group.getName().
		group = BeanData.getGroup(this);
		super.onCreate(savedInstanceState);
		
		app.register(NAME, handler);
		
		// The adapter can only be set after super.onCreate, because initView there assigns
		// listView.
		adapter = new MessageListAdapter(this, MessageListAdapter.GROUP_MESSAGE);
		listView.setAdapter(adapter);
		dbMsg.markMsg(group.getId(), "groupChat");
		initList();
		listView.setSelection(adapter.getListItem().size() - 1);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		initList();
	}

	@Override
	public Msg genarateMsg(String content, int type, String time){
		long date = System.currentTimeMillis();
		int sender = user.getId();
		String nickname = user.getNickname();
		
		Msg msg = new Msg();
		msg.setId(UUID.randomUUID().toString());
		msg.setGroupId(group.getId());
		msg.setGroupName(group.getName());
		msg.setAvator(user.getAvator());
		msg.setContent(content);
		msg.setTag(time);
		msg.setType(type);
		msg.setDate(date);
		msg.setDescription("groupChat");
		msg.setSender(sender);
		msg.setSenderName(nickname);
		// The Msg goes through fastjson into a Map, the type of row the adapter list holds, so it
		// shows before the send finishes.
		Map<String, Object> map = JSON.parseObject(JSON.toJSONString(msg));
		adapter.getListItem().add(map);
		listView.setSelection(adapter.getListItem().size() - 1);
		
		// TimestampUtil runs before the message is stored. The session entry is then written
		// through DBSession.
		TimestampUtil.addTimestamp(msg, app, dbMsg);
		dbMsg.addMessage(msg);
		Session session = new Session(msg);
		new DBSession(this).addSession(session);
		
		return msg;
	}
	
	@Override
	protected void onPause() {
		dbMsg.markMsg(group.getId(), "groupChat");
		super.onPause();
	}
	
	@Override
	public void initList() {
		adapter.getListItem().clear();
		List<Map<String, Object>> list = dbMsg.getGroupMsg(group.getId(), "groupChat");
		adapter.getListItem().addAll(list);
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		app.unRegister(NAME);
		ExitApplication.getInstance().pop();
		super.onDestroy();
	}
	
	@Override
	public void setAdminListener() {
		iv_admin.setVisibility(View.VISIBLE);
		iv_admin.setImageResource(R.drawable.msg_group);
		iv_admin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(act, GroupDataActivity.class);
				intent.putExtra("group", JSON.toJSONString(group));
				act.startActivity(intent);
			}
		});
	}
	
	@Override
	public void setTheme() {
		iv_admin = ThemeUtil.setImgTheme(this, R.layout.activity_message, group.getName());
	}
	
	@Override
	public void onSendExcute(Map<String, Object> map) {
		
	}

}
