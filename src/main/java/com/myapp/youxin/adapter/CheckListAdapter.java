/*
 * Lists friend, group and community (circle) verification messages, one map per row, and uses the
 * message tag to pick the row's title, name, description and controls. Request tags show an action
 * button. A click rebuilds a Msg from the row map through JSON, saves it to the activity's message
 * database under a handled tag, sends the agree request through MessageAction.handRequest and then
 * calls the activity's setUI. Reply tags only show a fixed sentence, and handled tags show a
 * status label instead of the button.
 */
package com.myapp.youxin.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.action.MessageAction;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.msg.CheckListActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.Map;

public class CheckListAdapter extends MyBaseAdapter {

	private CheckListActivity act;
	private MyApp app;
	private User user;
	private boolean hasLoad = false;
	public CheckListAdapter(CheckListActivity act) {
		super(act);
		this.act = act;
		app = MyApp.getApp(act);
		user = app.getCurrentUser();
	}
	
	/**
	 * A null or unrecognised tag falls through to the last else, since calling equals on a literal
	 * accepts null; each map must still hold an Integer "accepter" or the unboxing fails.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_check, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.item_check_img);
			holder.title = (TextView) convertView.findViewById(R.id.item_check_title);
			holder.desc = (TextView) convertView.findViewById(R.id.item_check_detail);
			holder.time = (TextView) convertView.findViewById(R.id.item_check_time);
			holder.name = (TextView) convertView.findViewById(R.id.item_check_nickname);
			holder.support = (TextView) convertView.findViewById(R.id.item_check_support);
			holder.btn = (Button) convertView.findViewById(R.id.item_check_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = listItem.get(position);
		String title = "";
		String name  = "";
		String timestamp = CommonUtil.getTime(item.get("date"));
		String tag = (String) item.get("tag");
		// The default description prefixes the attached request content; reply branches replace it
		// with a fixed sentence.
		String desc = "附加消息:"+ (String)item.get("content");
		String senderName  =(String) item.get("senderName");
		String groupName = (String) item.get("groupName");
		int accepter =  (Integer) item.get("accepter");
		//好友申请
		if("reqAddFriend".equals(tag)){
			title = "好友申请";
			name = senderName;
			// Request row: hide the status label, show the button and store this row's map on it,
			// so the click handler reads the row the button was last bound to.
			holder.support.setVisibility(View.GONE);
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setTag(item);
			holder.btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The row map goes through fastjson to become a Msg, so its keys map onto the
					// model's fields.
					Map<String, Object> item = (Map<String, Object>) v.getTag();
					String jsonstr = JSON.toJSONString(item);
					Msg msg = JSON.parseObject(jsonstr, Msg.class);
					// The same Msg is saved under the handled tag first and then retagged as the
					// agree request before sending; reversing these steps would store the agree
					// tag in the database.
					msg.setTag("refusedAddFriend");
					act.getDbMsg().update(msg);
					msg.setTag("agreeAddFriend");
					MessageAction.handRequest(msg, app);
					// The activity refreshes its UI after the request is handed off.
					act.setUI();
				}
			});
		}
		
		//已经同意添加好友
		else if("agreeAddFriend".equals(tag)){
			// A reply from the other side shows a fixed sentence instead of the attached content,
			// with neither status label nor button.
			title = "验证通知";
			desc = "对方已同意添加你为好友";
			name = senderName;
			holder.support.setVisibility(View.GONE);
			holder.btn.setVisibility(View.GONE);
		}
		
		//已经拒绝添加好友
		else if("refuseAddFriend".equals(tag)){
			title = "验证通知";
			desc = "对方拒绝添加你为好友";
			name = senderName;
			holder.support.setVisibility(View.GONE);
			holder.btn.setVisibility(View.GONE);
		}
		
		//已经同意添加好友
		else if("refusedAddFriend".equals(tag)){
			title = "好友申请";
			name = senderName;
			// Handled rows show a status label where the button would be.
			holder.support.setVisibility(View.VISIBLE);
			holder.support.setText("已同意");
			holder.btn.setVisibility(View.GONE);
		}
		
		//已经拒绝添加好友
		else if("agreedAddFriend".equals(tag)){
			title = "好友申请";
			name = senderName;
			holder.support.setVisibility(View.VISIBLE);
			holder.support.setText("已拒绝");
			holder.btn.setVisibility(View.GONE);
		}
		
		//申请加群
		else if("reqJoinGroup".equals(tag)){
			title = "入群申请";
			// Group and circle messages show the group name instead of the sender's name.
			name = groupName;
			holder.support.setVisibility(View.GONE);
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setTag(item);
			holder.btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Map<String, Object> item = (Map<String, Object>) v.getTag();
					String jsonstr = JSON.toJSONString(item);
					Msg msg = JSON.parseObject(jsonstr, Msg.class);
					// Same order as the friend case: store the handled tag, then send with the
					// agree tag.
					msg.setTag("refusedJoinGroup");
					act.getDbMsg().update(msg);
					msg.setTag("agreeJoinGroup");
					MessageAction.handRequest(msg, app);
					act.setUI();
				}
			});
		}
		
		//已经同意加入群
		else if("agreeJoinGroup".equals(tag)){
			title = "验证通知";
			desc = "群主已同意加入群";
			name = groupName;
			holder.support.setVisibility(View.GONE);
			holder.btn.setVisibility(View.GONE);
		}
		
		//已经拒绝加入群
		else if("refuseJoinGroup".equals(tag)){
			title = "验证通知";
			desc = "群主已拒绝加入群";
			name = groupName;
			holder.support.setVisibility(View.GONE);
			holder.btn.setVisibility(View.GONE);
		}
		
		//已经同意加入群
		else if("refusedJoinGroup".equals(tag)){
			title = "入群申请";
			name = groupName;
			holder.support.setVisibility(View.VISIBLE);
			holder.support.setText("已同意");
			holder.btn.setVisibility(View.GONE);
		}
		
		//已经拒绝加入群
		else if("agreedJoinGroup".equals(tag)){
			title = "入群申请";
			name = groupName;
			holder.support.setVisibility(View.VISIBLE);
			holder.support.setText("已拒绝");
			holder.btn.setVisibility(View.GONE);
		}
		
		//加入社区
		else if("reqJoinCircle".equals(tag)){
			title = "加入社区申请";
			name = groupName;
			holder.support.setVisibility(View.GONE);
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setTag(item);
			
			holder.btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Map<String, Object> item = (Map<String, Object>) v.getTag();
					String jsonstr = JSON.toJSONString(item);
					Msg msg = JSON.parseObject(jsonstr, Msg.class);
					// Circle requests are stored as agreedJoinCircle and then sent as
					// agreeJoinCircle.
					msg.setTag("agreedJoinCircle");
					act.getDbMsg().update(msg);
					msg.setTag("agreeJoinCircle");
					MessageAction.handRequest(msg, app);
					act.setUI();	
				}
			});
		}
		
		//已经同意加入社区
		else if("agreeJoinCircle".equals(tag)){
			title = "验证通知";
			desc = "社长已同意加入该社区";
			name = groupName;
			holder.support.setVisibility(View.GONE);
			holder.btn.setVisibility(View.GONE);
			hasLoad = true;
		}
		
		//已经拒绝加入社区
		else if("refuseJoinCircle".equals(tag)){
			title = "验证通知";
			desc = "社长已拒绝加入该社区";
			name = groupName;
			holder.support.setVisibility(View.GONE);
			holder.btn.setVisibility(View.GONE);
		}
		
		//已经同意加入社区
		else if("agreedJoinCircle".equals(tag)){
			title = "加入社区申请";
			name = groupName;
			holder.support.setVisibility(View.VISIBLE);
			holder.support.setText("已同意");
			holder.btn.setVisibility(View.GONE);
		}
		
		//已经拒绝加入社区
		else if("refusedJoinCircle".equals(tag)){
			title = "加入社区申请";
			name = groupName;
			holder.support.setVisibility(View.VISIBLE);
			holder.support.setText("已拒绝");
			holder.btn.setVisibility(View.GONE);
		}
		
		else{
			// Unknown tags hide the button and support text that a recycled row may have shown.
			title = "已处理";
			desc = "";
			holder.support.setVisibility(View.GONE);
			holder.btn.setVisibility(View.GONE);
		}
		
		
		
		// Written after the branches, so every tag, unknown ones included, sets desc, title and
		// name, and a recycled row keeps none of its old texts.
		holder.desc.setText(desc);
		
		holder.title.setText(title);
		holder.name.setText(name);
		
		// The sender id rides on the avatar's tag; the click listener unboxes it to int, so every
		// row needs a non-null Integer sender.
		holder.iv.setTag(item.get("sender"));
		holder.time.setText(timestamp);
		
		ImgLoader.loadAvator(act, holder.iv,item.get("avator"));
		
		// A fresh listener is attached on each bind, and it reads the id from the view it was
		// clicked on.
		holder.iv.setOnClickListener(new View.OnClickListener() {
			

			
			@Override
			public void onClick(View v) {
				int user_id = (Integer)v.getTag();
				UserAction.toCard(act,user_id);
			}
		});
		
		return convertView;
	}

	/**
	 * 定义一个ViewHolder用来存储View的引用
	 */
	private class ViewHolder {
		public Button btn;
		public ImageView iv;
		public TextView title;
		public TextView name;
		public TextView desc;
		public TextView time;
		public TextView support;
	}

}
