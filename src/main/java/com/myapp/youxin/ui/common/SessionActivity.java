/*
 * Shows the conversation list, both private and group chats, below a header row that holds the
 * count of pending friend-verification messages and a network-error banner. initList rebuilds the
 * list on the main thread. It prunes expired sessions, loads each session with its unread count
 * from the local stores, and shows or hides the session tab badge from the total. Rebuilds are
 * requested by lifecycle callbacks, by delete actions and by messages sent to the handler, which
 * onCreate registers with the app under NAME and onDestroy unregisters. Tapping a row opens a
 * private chat, or a group chat whose group is fetched from the server when it is not cached.
 */
package com.myapp.youxin.ui.common;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.adapter.SessionListAdapter;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.model.Session;
import com.myapp.youxin.ui.msg.CheckListActivity;
import com.myapp.youxin.ui.msg.DlgGroupActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.ExitApplication;
import com.myapp.youxin.utils.IntentUtil;
import com.myapp.youxin.utils.UIHandler;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.ListDialog;
import com.telvitor.cmn.dialog.LoadingDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ToastUtil;
import com.telvitor.cmn.view.ViewHeader;

import java.util.List;
import java.util.Map;

/**
 * 会话列表
 * 一、私聊列表
 * 二、群聊列表
 */
public class SessionActivity extends OnExitActivity{

	/**
	 * Key under which the handler is registered with the app, so other code can send SESSION_*
	 * messages to this screen; onDestroy unregisters the same key.
	 */
	public static final String NAME = "SessionActivity";
	private LinearLayout layout_msg;
	private TextView tv_check,tv_err;//tv_check：新验证消息数量,tv_err：网络错误
	private RelativeLayout layout_err;
	
	private ListView listView;
	public SessionListAdapter adapter;
	/**
	 * Self reference for the anonymous listeners, where this would be the listener object.
	 */
	private SessionActivity act;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act=this;
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_session);
		// The handler was created on the main thread, so it handles messages only after onCreate
		// returns, by which time initView has set the views those messages touch.
		app.register(NAME, handler);
		act=this;
		initHeader();
		initView();
	}
	private void initHeader(){
		ViewHeader header=(ViewHeader) findViewById(R.id.session_header);
		// The header's right-hand button, labelled 免打扰, opens SettingActivity.
		header.init("会话", "免打扰", new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.to(act, SettingActivity.class);
			}
		});
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		NotificationManager nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();//清理全部推送
		// Returning from another screen reloads the list and hides the error banner, which shows
		// again only when a new SESSION_ERR message arrives.
		setSessionUI();
		layout_err.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void initView() {
		View header=LayoutInflater.from(this).inflate(R.layout.view_check, null);
		tv_check=(TextView) header.findViewById(R.id.view_check_title);
		tv_err=(TextView) header.findViewById(R.id.view_check_tverr);
		layout_err=(RelativeLayout) header.findViewById(R.id.view_check_err);
		layout_msg=(LinearLayout) header.findViewById(R.id.view_check_msg);
		
		listView=(ListView) findViewById(R.id.dialog_listview);
		// The header takes list position 0, so every adapter index is the list position minus one.
		listView.addHeaderView(header);
		listView.setCacheColorHint(Color.TRANSPARENT);//设置listview光标CacheColor为透明色
		adapter=new SessionListAdapter(this);
		listView.setAdapter(adapter);
		
		layout_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.to(act, CheckListActivity.class);
			}
		});
		layout_err.setOnClickListener(new OnClickListener() {//网络错误提示，点击跳到手机网络设置
			@Override
			public void onClick(View v) {
				Intent i=new Intent(android.provider.Settings.ACTION_SETTINGS);
				act.startActivity(i);
			}
		});
		setSessionUI();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In an item, type 0 marks a friend and any other type a group, and id holds the
				// friend or group id.
				Map<String,Object> item=adapter.getItem(position-1);
				if(item!=null){
					int type=(Integer) item.get("type");
					if(type==0){//好友
						int friendId=(Integer) item.get("id");
						String nickname=(String) item.get("name");
						String avator=(String) item.get("avator");
						IntentUtil.toPrivilege(act, nickname,avator);
						BeanData.setFriendId(act,friendId);
					}else{
						int groupId=(Integer) item.get("id");
						// The type is passed on so that a group the user has left can be removed
						// from the session store under the same id and type pair.
						toGroupDialog(groupId,type);
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// As in the click handler, the header row maps to getItem(-1), which is null.
				Map<String,Object> item=adapter.getItem(position-1);
				if(item==null)
					return false;
				final int friendId=(Integer) item.get("id");
				final int type=(Integer)item.get("type");
				// Rows with id 0 get no menu, but returning true still consumes the long press, so
				// no click follows it.
				if(friendId!=0){
					CommonUtil.vibrator(act);
					showListDialog(friendId,type,(String)item.get("name"));
				}
				return true;
			}
		});
	}
	/**
	 * 进入群资料设置或者群聊天
	 * @param groupId 群id
	 * @param type 会话类型
	 */
	private void toGroupDialog(int groupId, int type){
		// A cached group opens at once; otherwise the group is loaded from the server first.
		Group group=BeanData.getMyGroupById(act,groupId);//查找本地缓存
		if(group==null){
			final Dialog dialog=new LoadingDialog(this, "正在加载");
			dialog.show();
			// Cancelling only hides the dialog, and the task's callbacks still run when it
			// finishes.
			dialog.setCancelable(true);
			
			Action action=new Action("loadMyGroupById","group");
			action.put("id", BeanData.getUser(act).getId());
			action.put("groupId", groupId);
			JsonTask task=new JsonTask(action);
			task.start(new TaskListener() {
		
				@Override
				public void onExecute(Map<String, Object> map) {
					String json=(String) map.get("group");
					// A missing group field is taken to mean the user is no longer a member, so
					// the session is deleted, a toast is shown and the list is rebuilt.
					if(json!=null){
						Group g=JSON.parseObject(json, Group.class);
						BeanData.setGroup(g,act);
						IntentUtil.to(act,DlgGroupActivity.class);
					}else{
						dbSession.deleteById(groupId,type);//从会话列表删除
						ToastUtil.show(act,"你已经不属于该群成员");
						setSessionUI();
					}
					dialog.dismiss();
				}
				@Override
				public void onErr(String json, String err) {
					dialog.dismiss();
					ToastUtil.show(act,"网络连接错误!");
				}
			});
		}else{
			BeanData.setGroup(group,this);
			IntentUtil.to(act,DlgGroupActivity.class);
		}
	}
	
	/**
	 * 弹出删除会话Dialog
	 */
	private void showListDialog(final int id,final int type,String title){
		// onClick compares the chosen label against these strings, so the two places must match;
		// 取消 matches neither and only rebuilds the list.
		ListDialog listDialog=new ListDialog(this, title, new String[]{"删除","删除全部","取消"});
		listDialog.setOnListClickListener(new ListDialog.OnListClickListener() {
			@Override
			public void onClick(String text) {
				if(text.equals("删除")){
					dbSession.deleteById(id,type);//此处没有涉及到 从服务器删除
				}else if(text.equals("删除全部")){
					// Removes every session from the local store, not just the pressed one.
					dbSession.clear();
					ToastUtil.show(act, "会话列表3天内不联系的将自动删除");
				}
				setSessionUI();
			}
		});
	}
	/**
	 * 更新会话列表
	 */
	public void setSessionUI(){
		// Posting to the handler moves the rebuild onto the main thread's queue, so it can be
		// requested from any thread, and repeated requests each run initList in turn.
		handler.post(new Runnable() {
			@Override
			public void run() {
				initList();
			}
		});
	}
	
	private void initList(){
		// Expired sessions are removed first, so they are neither shown nor counted.
		dbSession.delExpire();
		// The total adds the verification count to each session's unread count. For example, 2
		// verifications plus sessions with 3 and 0 unread give 5, which shows the tab badge; only
		// 0 hides it.
		int sum=0;//未读消息总数,系统通知单独计数
		int count=dbMsg.loadUnHandCheckMsg();//好友验证消息
		sum+=count;
		if(count==0){//暂无新验证
			tv_check.setTextColor(0xff666666);
			tv_check.setText("暂无验证消息");
		}else{
			tv_check.setTextColor(0xffee0000);
			tv_check.setText(count+"条新的消息");
		}
		// The list is cleared and refilled in place within one main-thread run, then
		// notifyDataSetChanged redraws it.
		adapter.getListItem().clear();
		List<Session> list=dbSession.getSession();
		for(Session s:list){
			// Type 0 is counted as private, and any other type as a group chat, as the click
			// handler and the adapter treat them.
			String sessionType=s.getType()==0?"privilege":"groupChat";
			// Each Session is turned into a map through JSON, so the adapter reads its properties
			// by name, along with the added unRead key.
			Map<String, Object> item=JSON.parseObject(JSON.toJSONString(s));
			int unRead=dbMsg.loadUnReadCount(s.getId(), sessionType);
			item.put("unRead", unRead);
			adapter.getListItem().add(item);
			sum+=unRead;
		}
		adapter.notifyDataSetChanged();
		if(sum==0){
			UIHandler.notifyTab(app, UIHandler.TAB_SESSION_GONE);
		}else{
			UIHandler.notifyTab(app, UIHandler.TAB_SESSION_VISIABLE);
		}
	}
	
	public Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			// SESSION_CONN hides the banner, SESSION_ERR shows it with the String in msg.obj,
			// SESSION_MSG rebuilds the list, and any other code is ignored.
			if(msg.what==UIHandler.SESSION_CONN){//关闭网络提示
				layout_err.setVisibility(View.GONE);
			}else if(msg.what==UIHandler.SESSION_ERR){//打开网络提示
				String err=(String) msg.obj;
				tv_err.setText(err);
				layout_err.setVisibility(View.VISIBLE);
			}else if(msg.what==UIHandler.SESSION_MSG){//更新会话列表
				setSessionUI();
			}
		};
	};
	
	@Override
	protected void onPause() {
		// Leaving the screen also queues a rebuild, so the counts and badge are refreshed.
		setSessionUI();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		NotificationManager nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears all of the app's notifications before the handler is dropped from the app's
		// registry.
		nm.cancelAll();//清理全部推送
		app.unRegister(NAME);
		super.onDestroy();
	}
	
}
