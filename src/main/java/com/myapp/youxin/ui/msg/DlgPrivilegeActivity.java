/*
 * Private chat screen with one friend, built on DlgBaseActivity. The friend's name and avatar come
 * from the launching intent and are kept across saved state. The friend id comes from BeanData and
 * is set back to 0 in onDestroy. A handler registered under NAME reloads the conversation, marks
 * it read and scrolls to the end. Outgoing messages are stored with FLAG_READ and a session
 * carrying the friend's name and avatar; only the returned object is then switched to FLAG_UNREAD
 * for sending.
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
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.adapter.MessageListAdapter;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.db.DBSession;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.model.Session;
import com.myapp.youxin.utils.TimestampUtil;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 私信聊天页面
 *
 */
public class DlgPrivilegeActivity extends DlgBaseActivity {
	
	public static final String NAME = "DlgPrivilegeActivity";
	
	private int friendId;
	private String name;
	private String avator;
	
	private DlgPrivilegeActivity act;
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) { 
			initList();
			dbMsg.markMsg(friendId, "privilege");
			listView.setSelection(adapter.getListItem().size() - 1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// These must be read before super.onCreate, whose setTheme uses name as the title.
		name = intent.getStringExtra("name");
		avator = intent.getStringExtra("avator");
		friendId = BeanData.getFriendId(this);
		
		super.onCreate(savedInstanceState);
		// This act is a separate field in this class, not the base class's act. The admin icon's
		// listener uses it for UserAction.toCard.
		act = this;
		app.register(NAME, handler);
		
		adapter = new MessageListAdapter(this, MessageListAdapter.MESSAGE);
		listView.setAdapter(adapter);
		
		dbMsg.markMsg(friendId, "privilege");
		initList();
		listView.setSelection(adapter.getListItem().size() - 1);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		initList();
	}

	@Override
    public Msg genarateMsg(String content, int type, String time) { 
		Msg msg = new Msg();
		msg.setId(UUID.randomUUID().toString());
		msg.setAccepter(friendId);
		msg.setContent(content);
		// The list row and the stored message are built while the flag is FLAG_READ. The later
		// switch to FLAG_UNREAD changes only the object that is returned and sent.
		msg.setFlag(Msg.FLAG_READ);
		msg.setTag(time);
		msg.setType(type);
		msg.setDate(System.currentTimeMillis());
		msg.setDescription("privilege");
		msg.setSender(user.getId());
		msg.setAvator(user.getAvator());
		msg.setSenderName(user.getNickname());
		Map<String, Object> map = JSON.parseObject(JSON.toJSONString(msg));
		adapter.getListItem().add(map);
		listView.setSelection(adapter.getListItem().size() - 1);
		
		TimestampUtil.addTimestamp(msg, app, dbMsg);
		dbMsg.addMessage(msg);
		// This Session constructor also takes app, the friend's name and the avatar, unlike the
		// group screen, which passes only the message.
		Session session = new Session(msg, app, name, avator);
		new DBSession(this).addSession(session);
		msg.setFlag(Msg.FLAG_UNREAD);
		
		return msg;
	}
	
	@Override
	protected void onPause(){
		dbMsg.markMsg(friendId, "privilege");
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		app.unRegister(NAME);
		// The shared friend id is reset to 0 when this screen is destroyed.
		BeanData.setFriendId(this, 0);
		super.onDestroy();
	}
	
	@Override
	public void initList(){
		adapter.getListItem().clear();
		List<Map<String, Object>> list = dbMsg.getPrivilegeMsg(friendId);
		adapter.getListItem().addAll(list);
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void setAdminListener() {
		iv_admin.setVisibility(View.VISIBLE);
		iv_admin.setImageResource(R.drawable.msg_user);
		iv_admin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				UserAction.toCard(act, friendId);
			}
		});
	}
	
	@Override
	public void setTheme() {
		iv_admin = ThemeUtil.setImgTheme(this, R.layout.activity_message, name);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only name and avatar are restored from the bundle; friendId is read from BeanData again
		// in onCreate.
		if(savedInstanceState != null){
			avator = savedInstanceState.getString("avator");
			name = savedInstanceState.getString("name");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	protected void onSaveInstanceState(Bundle outState){
		outState.putString("avator", avator);
		outState.putString("name", name);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSendExcute(Map<String, Object> map) {
		
	}

}
