/*
 * Shows the conversation list in item_session rows. getView takes title, time and last-message
 * preview from each map. One-to-one chats get a dark title, while group chats get the header
 * colour and, where a local group record exists, that group's avatar. An unread badge shows the
 * count capped at 99, or is hidden.
 */
package com.myapp.youxin.adapter;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.view.SImageGetter;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.Map;

public class SessionListAdapter extends MyBaseAdapter {

	public SessionListAdapter(BaseActivity act) {
		super(act);
	}

	/**
	 * Returns null for any position listItem rejects, for example -1 or past the end, instead of
	 * throwing.
	 */
	@Override
	public Map getItem(int position) {
		Map map = null;
		try {
			map = listItem.get(position);
		}catch (Exception e) {
		}
		return map;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_session, null);
			holder = new ViewHolder();	
			holder.iv = (ImageView) convertView.findViewById(R.id.item_session_img);
			holder.title = (TextView) convertView.findViewById(R.id.item_session_title);
			holder.time = (TextView) convertView.findViewById(R.id.item_session_time);
			holder.desc = (TextView) convertView.findViewById(R.id.item_session_detail);
			holder.unread = (TextView) convertView.findViewById(R.id.item_session_unread);
			holder.unread_preant=(RelativeLayout) convertView.findViewById(R.id.item_session_unreadparent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> item = listItem.get(position);
		holder.time.setText(CommonUtil.getTime(item.get("date")));
		int type = (Integer)item.get("type");
		String content = (String)item.get("content");
		
		// type 0 is a one-to-one chat; any other value is handled as a group.
		if(type == 0) {//单聊
			
			holder.title.setText((String) item.get("name"));
			holder.title.setTextColor(0xff222222);
			
		} else {
		
			holder.title.setText((String) item.get("name"));
			holder.title.setTextColor(act.getResources().getColor(R.drawable.head_bg));
			
			// Looks up the group in local data and writes its avatar back into the shared entry
			// map. Later binds and readers of this entry then see the group's current avatar.
			Group group = BeanData.getMyGroupById(act, (Integer)item.get("id"));
			if(group != null) {
				item.put("avator", group.getAvator());
			}
		}
		
		ImgLoader.loadAvator(act, holder.iv, item.get("avator"));
		
		// The preview is HTML-parsed with SImageGetter so image tags in the last message render
		// inline.
		Spanned  sp=Html.fromHtml(content, new SImageGetter(act), null);
		holder.desc.setText(sp);
		
		int unread = (Integer)item.get("unRead");
		// INVISIBLE keeps the badge's space so titles stay aligned. Counts above 99 show as "99",
		// e.g. 150 displays "99".
		if(unread == 0) {
			holder.unread_preant.setVisibility(View.INVISIBLE);
		} else {
			if(unread > 99) {
				unread = 99;
			}
			holder.unread_preant.setVisibility(View.VISIBLE);
			holder.unread.setText(unread + "");
				
		}
		return convertView;
	}
	
	private class ViewHolder {
		public ImageView iv;
		public TextView title;
		public TextView time;
		public TextView desc;
		public TextView unread;
		public RelativeLayout unread_preant;
	}
}
