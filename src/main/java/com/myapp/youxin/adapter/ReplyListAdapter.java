/*
 * Binds reply notices for the tweet page to item_reply rows: sender avatar and name, time, the
 * reply body, and a "我：" line quoting the tagged text. Both text fields are parsed as HTML with
 * face images. Tapping the avatar opens the sender's card.
 */
package com.myapp.youxin.adapter;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.ui.tweet.TweetActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.view.FaceImageGetter;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.Map;

public class ReplyListAdapter extends MyBaseAdapter {
	
	private TweetActivity act;
	
	public ReplyListAdapter(TweetActivity act) {
		super(act);
		this.act = act;
	}

	@Override
	public Map<String, Object> getItem(int position) {
		// Offset by one for the list's header row, like the tweet list adapter.
		return listItem.get(position - 1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_reply, null);
			holder = new ViewHolder();	
			holder.iv = (ImageView) convertView.findViewById(R.id.item_reply_img);
			holder.nickname = (TextView) convertView.findViewById(R.id.item_reply_nickname);
			holder.content = (TextView) convertView.findViewById(R.id.item_reply_content);
			holder.date = (TextView) convertView.findViewById(R.id.item_reply_date);
			holder.tag = (TextView) convertView.findViewById(R.id.item_reply_tag);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Final so the avatar click listener can read this row's "sender" when tapped. Because a
		// new listener is set on every bind, recycled rows never keep a stale sender.
		final Map<String, Object> item = listItem.get(position);
		
		String date = CommonUtil.getTime((Long) item.get("date"));
		holder.date.setText(date);
		
		holder.nickname.setText((String) item.get("senderName"));
		
		Spanned  sp=Html.fromHtml((String) item.get("content"), new FaceImageGetter(act, 0), null);
		holder.content.setText(sp);
		
		// CommonUtil.getString turns the "tag" value into text, and the "我：" prefix marks it as
		// the user's own words. The whole line then goes through HTML parsing so faces in it
		// render.
		String tag = "我："+CommonUtil.getString(item.get("tag"));
		sp=Html.fromHtml(tag, new FaceImageGetter(act, 0), null);
		holder.tag.setText(sp);
		
		ImgLoader.loadAvator(act, holder.iv, item.get("avator"));
		holder.iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserAction.toCard(act, (Integer) item.get("sender"));
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		public ImageView iv;
		public TextView nickname;
		public TextView content;
		public TextView date;
		public TextView tag;
	}
}
