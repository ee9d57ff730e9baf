/*
 * Community chat room screen built on DlgBaseActivity, showing messages stored under circleId with
 * the "roomChat" description. It registers a handler under NAME that reloads the list, marks it
 * read and follows the bottom, and onDestroy unregisters it. Outgoing messages carry circleId as
 * the group id and a fixed room name. They are stored with FLAG_READ and returned as FLAG_UNREAD,
 * with no timestamp or session entry. Instead of the admin icon, the header shows tv_log, which
 * opens RecordGroupActivity for the room history.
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
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.utils.ExitApplication;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 社区聊天室消息显示页面
 *
 */
public class DlgRoomActivity extends DlgBaseActivity {
	
	public final static String NAME = "DlgRoomActivity";
	private int circleId;
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) { 
			initList();
			/*标记为已读*/
			dbMsg.markMsg(circleId, "roomChat");
			// The auto-scroll rule is the same as on the group screen. With 10 rows, the list
			// selects row 8 only if row 8 was the last one visible.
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
		super.onCreate(savedInstanceState);
		app.register(NAME, handler);
		
		adapter = new MessageListAdapter(this, MessageListAdapter.GROUP_MESSAGE);
		listView.setAdapter(adapter);
		initList();
		listView.setSelection(adapter.getListItem().size() - 1);
		// Here the room is marked read after the first load; onStop marks it again on leaving.
		dbMsg.markMsg(circleId, "roomChat");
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
		msg.setGroupId(circleId);
		msg.setGroupName("社区聊天室");
		msg.setAvator(user.getAvator());
		msg.setContent(content);
		msg.setTag(time);
		msg.setFlag(Msg.FLAG_READ);
		msg.setType(type);
		msg.setDate(date);
		msg.setDescription("roomChat");
		msg.setSender(sender);
		msg.setSenderName(nickname);
		// The row is added to the adapter and scrolled to at once, so the message shows before the
		// network send.
		Map<String, Object> map = JSON.parseObject(JSON.toJSONString(msg));
		adapter.getListItem().add(map);
		listView.setSelection(adapter.getListItem().size() - 1);
		
		dbMsg.addMessage(msg);
		msg.setFlag(Msg.FLAG_UNREAD);
		
		return msg;
	}
	
	@Override
	public void initList() {
		adapter.getListItem().clear();
		List<Map<String, Object>> list = dbMsg.getGroupMsg(circleId, "roomChat");
		adapter.getListItem().addAll(list);
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		app.unRegister(NAME);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The room is marked read in onStop rather than onPause, so a screen that is only partly
		// covered does not mark it.
		dbMsg.markMsg(circleId, "roomChat");
		super.onStop();
	}
	
	@Override
	public void setAdminListener() {
		tv_log.setVisibility(View.VISIBLE);
		iv_admin.setVisibility(View.GONE);
		
		tv_log.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(act, RecordGroupActivity.class);
				// The history page is opened with circleId, the id the messages are stored under.
				intent.putExtra("id", circleId);
				intent.putExtra("desc", "roomChat");
				act.startActivity(intent);
			}
		});
	}
	
	@Override
	public void setTheme() {
		iv_admin = ThemeUtil.setImgTheme(this, R.layout.activity_message, "社区聊天室");
	}
	
	@Override
	public void onSendExcute(Map<String, Object> map) {
		
	}

}
