/*
 * Holds the chat screen logic shared by the group, private and room pages. Subclasses build and
 * store each outgoing Msg and supply the title, the header button and the history reload; this
 * class wires the input view and sends. Text and voice go through genarateMsg and then send, which
 * posts the Msg as JSON in a JsonTask; on success or failure the state is saved through dbMsg,
 * initList reloads, and the list scrolls to the end. Images are first cached locally, then
 * uploaded with FileTask, and sent only after the upload succeeds.
 */
package com.myapp.youxin.ui.msg;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.FileTask;
import com.myapp.youxin.adapter.MessageListAdapter;
import com.myapp.youxin.listener.OnSendListener;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.view.InputView;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.bean.FileURL;
import com.telvitor.cmn.img.FileCache;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.photo.PhotoActivity;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

/**
 * 聊天基类
 *
 */
public abstract class DlgBaseActivity extends BaseActivity {
	
	protected DlgBaseActivity act;
	
	protected ImageView iv_admin;
	protected TextView tv_log;
	protected User user;
	
	protected MessageListAdapter adapter;
	protected ListView listView;                 // 聊天记录
	protected InputView inputView;              // 聊天输入框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);  // 唤醒时可触摸
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);  // 点亮屏幕
		act = this;
		user = app.getCurrentUser();
		// setTheme must run before initView. Subclasses set the message layout and assign iv_admin
		// there, and the findViewById calls and setAdminListener in initView depend on both.
		setTheme();
		initView();
	}
	
	public void send(final Msg msg){
		// The Action is named after the message's description, which is "groupChat", "privilege"
		// or "roomChat" in the subclasses. The whole Msg travels as JSON under "msg".
		Action action = new Action(msg.getDescription(), "msg");
		action.put("msg", JSON.toJSONString(msg));
		
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			
			@Override
			public void onExecute(Map<String, Object> map) {
				// A null map is ignored. Otherwise the returned "msg" entry is parsed and its
				// state saved, and the list is reloaded and scrolled before the subclass hook
				// runs.
				if(map != null){
					Msg msg = JSON.parseObject((String) map.get("msg"), Msg.class);
					dbMsg.updateState(msg);
					
					initList();
					listView.setSelection(adapter.getListItem().size() - 1);
					onSendExcute(map);
				}
			}
			
			@Override
			public void onErr(String json, String err) {
				// 标记为发送失败
				msg.setState(Msg.STATE_ERR);
				dbMsg.updateState(msg);
				
				initList();
				listView.setSelection(adapter.getListItem().size() - 1);
			}
		});
	}
	
	public abstract void onSendExcute(Map<String, Object> map);

	public void initView(){
		inputView = (InputView) findViewById(R.id.message_input);
        tv_log = (TextView) findViewById(R.id.message_head_log);
        
        listView = (ListView) findViewById(R.id.message_listview);
        listView.setDividerHeight(0);
    	listView.setCacheColorHint(Color.TRANSPARENT);
        
        inputView.setVoiceable(true, "发送");
        setAdminListener();
        
        listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the history collapses the input panels; returning false lets the
				// ListView still scroll and handle clicks.
				inputView.goneAll();
				return false;
			}
		});
        
        inputView.setOnSendListener(new OnSendListener(){
			@Override
			public void sendVoice(String content, String time) {
				// 发送语音
				Msg msg = genarateMsg(content, Msg.TYPE_VOICE, time);
				send(msg);
			}

			@Override
			public void sendText(String content) {
				// 发送文字
				Msg msg = genarateMsg(content, Msg.TYPE_TEXT, "");
				send(msg);
			}
        });
        
        inputView.setOnExpandListener(new InputView.OnExpandListener() {
			
			@Override
			public void onExpand(int second) {
				// postDelayed treats the value as milliseconds and waits that long before jumping
				// to the last row.
				handler.postDelayed(new Runnable(){
					public void run(){
			        	listView.setSelection(adapter.getListItem().size() - 1); 
			        }
				}, second);
			}
		});
	}
	
	public abstract Msg genarateMsg(String content, int type, String time);
	
	public abstract void setAdminListener();
	
	public abstract void setTheme();
	
	public void sendImage(String filePath){
		// The bitmap is saved under ".Youxin" with the FileURL's local path and URL, and the
		// adapter is refreshed, so the image can show before the upload ends.
		final FileURL fileUrl = new FileURL("msg", filePath);
		FileCache.savaLocalBitmap(".Youxin", fileUrl.getFilePath(), fileUrl.getUrl());
		adapter.notifyDataSetChanged();
		
		final Msg msg = genarateMsg(fileUrl.getUrl(), Msg.TYPE_IMAGE, "");
		if(msg != null){
			// 发送图片
			FileTask task = new FileTask(act, fileUrl);
			task.setErrLsitener(new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(Throwable err) {
					ToastUtil.show(act, "图片发送失败," + err.getMessage());
					// 标记为发送失败
					msg.setState(Msg.STATE_ERR);
					dbMsg.updateState(msg);
					initList();
				}

				@Override
				public void onSuccess(int code, String response) {
					// After a successful upload the content is set to the URL, the stored row is
					// updated, and the message goes through send like a text message.
					msg.setContent(fileUrl.getUrl());
					dbMsg.update(msg);
					send(msg);
					inputView.goneAll();
				}
			});
			task.upLoad();
		}
	}
	
	public abstract void initList();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String tmp = "";
		// Request code 2 always uses the fixed tmp.jpg on external storage and sends unless
		// cancelled. Any other request sends only when resultCode equals PhotoActivity.OK, with
		// the path taken from the returned intent.
		if(requestCode == 2){
			tmp = Environment.getExternalStorageDirectory() + "/.Youxin/tmp.jpg";
			if(resultCode != RESULT_CANCELED)
				sendImage(tmp);
		}else if(resultCode == PhotoActivity.OK){
			tmp = CommonUtil.getPath(data);
			sendImage(tmp);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press, with no repeat, is always consumed. If checkExpand returns true,
		// the input view handles it; otherwise the screen finishes. Repeated presses fall through
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if(!inputView.checkExpand())
				finish();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	
}
