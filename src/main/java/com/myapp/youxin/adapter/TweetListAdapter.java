/*
 * Binds tweets (themes) to item_tweet rows: VIP badge and content colour, nickname, HTML content,
 * praise and reply counts, time with optional location, and an image grid sized to the screen. The
 * avatar opens the author's card. The delete control, shown to the author or to users with a
 * negative admin level, leads to deleteDialog, which removes the row and sends the delete request.
 */
package com.myapp.youxin.adapter;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.tweet.TweetActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.ScreenUtil;
import com.myapp.youxin.utils.TweetUtil;
import com.myapp.youxin.view.FaceImageGetter;
import com.myapp.youxin.view.NickView;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.adapter.MyBaseAdapter;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.listener.TaskListener;

import java.util.Map;

public class TweetListAdapter extends MyBaseAdapter {
	
	private TweetActivity act;
	private MyApp app;

	public TweetListAdapter(TweetActivity act) {
		super(act);
		this.act = act;
		app = MyApp.getApp(act);
	}
	
	/**
	 * Offsets by one past a header row, then nulls "img", "img1" and "img2" on the stored map
	 * itself. The entry inside listItem therefore loses those keys as well, not just the returned
	 * reference.
	 */
	@Override
	public Map<String, Object> getItem(int position) {
		Map<String, Object> m = listItem.get(position - 1);
		m.put("img", null);
		m.put("img1", null);
		m.put("img2", null);	
		return m;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tweet, null);
			holder = new ViewHolder();	
			holder.iv = (ImageView) convertView.findViewById(R.id.item_tweet_img);
			holder.images = (LinearLayout) convertView.findViewById(R.id.item_tweet_images);
			holder.nickname = (NickView) convertView.findViewById(R.id.item_tweet_nickname);
			holder.vip = (TextView) convertView.findViewById(R.id.item_tweet_vip);
			holder.content = (TextView) convertView.findViewById(R.id.item_tweet_content);
			holder.date = (TextView) convertView.findViewById(R.id.item_tweet_date);
			holder.praise = (ImageView) convertView.findViewById(R.id.item_tweet_praise);
			holder.praiseCount = (TextView) convertView.findViewById(R.id.item_tweet_praiseCount);
			holder.postCount = (TextView) convertView.findViewById(R.id.item_tweet_postCount);
			holder.delete = (TextView) convertView.findViewById(R.id.item_tweet_delete);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Map item = listItem.get(position);
		
		// Same colour rule as the post list, plus a badge: 12 or more shows "VIP年", 1 to 11 shows
		// "VIP" plus the level (e.g. "VIP3"), and 0 or less shows none.
		int vip = (Integer)item.get("vip");
		if (vip > 0) {
			if (vip >= 12) {
				holder.content.setTextColor(0xffd60fd8);
				holder.vip.setText("VIP年");
			} else {
				holder.vip.setText("VIP" + vip);
				holder.content.setTextColor(0xfffb4e87);
			}
		} else {
			holder.vip.setText("");
			holder.content.setTextColor(0xff555555);
		}
		
		holder.nickname.setText(item);
		
		Spanned  sp=Html.fromHtml((String)item.get("content"), new FaceImageGetter(act, 0), null);
		holder.content.setText(sp);
		
		// CommonUtil.getInt converts the counts, and the two leading spaces keep them apart from
		// their icons.
		holder.praiseCount.setText("  " + CommonUtil.getInt(item.get("praise")));
		holder.postCount.setText("  " + CommonUtil.getInt(item.get("postCount")));
		
		holder.praise.setTag(position);
		
		// Time comes from "last"; the location is appended after three spaces only when the key is
		// present.
		String date = CommonUtil.getTime(item.get("last"));
		if(item.get("location") != null) {
			holder.date.setText(date+ "   "+ item.get("location"));
		} else {
			holder.date.setText(date);
		}
		
		User user = app.getCurrentUser();
		final int userId = (Integer) item.get("userId");
		
		if(userId == user.getId() || user.getAdmin() < 0) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the button but keeps its space, so row layout does not shift between
			// own and others' tweets.
			holder.delete.setVisibility(View.INVISIBLE);
		}
		
		// The images get the screen width minus 30dp converted to pixels, which TweetUtil uses to
		// lay out the grid.
		float wip = ScreenUtil.getWip(act) - ScreenUtil.dip2px(act, 30);
		TweetUtil.setImageLayout(holder.images, act, item, wip);
		
		ImgLoader.loadAvator(act,holder.iv, item.get("avator"));
		holder.iv.setTag(userId);
		holder.iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int userId = (Integer) v.getTag();
				UserAction.toCard(act, userId);
			}
		});
		
		holder.delete.setTag(position);
		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				 deleteDialog(position); 
			}
		});
		
		return convertView;
	}
    
    public  void deleteDialog(final int position){
		SelectDialog dialog=new SelectDialog(act, "确认要删除吗?");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {		
			@Override
			public void onConfirm() {
				// The row is removed and the list refreshed before the "themeDelete" request runs.
				// The JsonTask listener ignores both result and error, so a failed delete is not
				// restored.
				Map item = listItem.get(position);
				int id = (Integer)item.get("id");
				
				Action a=Action.build(app, "themeDelete","theme");
				a.put("themeId", id);
				listItem.remove(position);
				TweetListAdapter.this.notifyDataSetChanged();
				JsonTask task=new JsonTask(a); 
				task.start(new TaskListener() {
					@Override
					public void onExecute(Map<String, Object> m) {
					}					
					@Override
					public void onErr(String s, String tag) {      
					} 	
				});
			}	
			@Override
			public void onCancel() {
			}
		});
	}
    
	/**
	 * Public, unlike the other holders, so code outside the adapter can refer to this type.
	 */
	public class ViewHolder {
		public ImageView iv;
		public LinearLayout images;
		public NickView nickname;
		public TextView vip;
		public TextView content;
		public TextView date;
		public ImageView praise;
		public TextView praiseCount;
		public TextView postCount;
		public TextView delete;  
	}
}
