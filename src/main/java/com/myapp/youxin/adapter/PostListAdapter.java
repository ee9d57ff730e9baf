/*
 * Binds each reply (floor) of a thread to an item_post row, and handles opening its child replies
 * and deleting it. getView fills the row from the map at its position. It stores that position in
 * the tags of the clickable views, so the click handlers read the current index when tapped even
 * after the row is recycled. toChild and deleteDialog both index listItem with that tag value. The
 * theme map and the current user, both set in the constructor, decide whether the delete control
 * is shown.
 */
package com.myapp.youxin.adapter;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.tweet.PostChildActivity;
import com.myapp.youxin.ui.tweet.PostListActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.TweetUtil;
import com.myapp.youxin.view.FaceImageGetter;
import com.myapp.youxin.view.NickView;
import com.telvitor.cmn.adapter.MyBaseAdapter;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.dialog.SelectDialog.OnSelectListener;

import java.util.List;
import java.util.Map;

public class PostListAdapter extends MyBaseAdapter {

	/**
	 * Kept as the concrete activity so toChild can call startActivityForResult on it and the page
	 * receives the child-reply result.
	 */
	private PostListActivity act;
	/**
	 * Map of the thread being shown; only its "userId" is read, to let the thread owner delete any
	 * reply.
	 */
	private Map theme;
	private MyApp app;
	/**
	 * Captured once in the constructor; getView re-reads the id from app but takes the admin level
	 * from this copy.
	 */
	private User user;
	
	public PostListAdapter(PostListActivity act, Map theme) {
		super(act);
		this.act = act;
		this.theme = theme;
		app = MyApp.getApp(act);
		user = app.getCurrentUser();
	}

	@Override
	public int getCount() {
		return listItem.size();
	}
	
	public List<Map> getListItem() {
		return listItem;
	}

	public void setListItem(List<Map> listItem) {
		this.listItem = listItem;
	}

	/**
	 * Offsets by one, so position 1 returns the first entry and position 0 throws; getView and the
	 * click handlers index listItem directly instead.
	 */
	@Override
	public Map<String, Object> getItem(int position) {
		return listItem.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; recycled rows reuse the ViewHolder
		// stored in the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_post, null);
			holder = new ViewHolder();	
			holder.post = (ImageView) convertView.findViewById(R.id.item_post_post);
			holder.iv = (ImageView) convertView.findViewById(R.id.item_post_img);
			holder.nickname = (NickView) convertView.findViewById(R.id.item_post_nickname);
			holder.content = (TextView) convertView.findViewById(R.id.item_post_content);
			holder.date = (TextView) convertView.findViewById(R.id.item_post_date);
			holder.delete = (TextView) convertView.findViewById(R.id.item_post_del);
			holder.child = (LinearLayout) convertView.findViewById(R.id.item_post_child);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> item = listItem.get(position);
		
		// VIP level picks the content colour: 12 or more gets one colour, 1 to 11 another, and 0
		// or below the grey default. For example, vip 5 takes the middle branch. The cast fails if
		// "vip" is missing.
		int vip = (Integer) item.get("vip");
		if (vip > 0) {
			if (vip >= 12) {
				holder.content.setTextColor(0xffd60fd8);
			} else {
				holder.content.setTextColor(0xfffb4e87);
			}
		} else {
			holder.content.setTextColor(0xff555555);
		}
		
		// Shows the floor number followed by the formatted time, e.g. floor 3 gives "3楼  " plus
		// the time text.
		holder.date.setText(item.get("floor") + "楼  " + CommonUtil.getTime((Long) item.get("date")));
		
		holder.nickname.setText(item);
		
		// Content is parsed as HTML, and the FaceImageGetter supplies drawables for embedded image
		// tags.
		Spanned  sp=Html.fromHtml((String) item.get("content"), new FaceImageGetter(act, 0), null);
		holder.content.setText(sp);
		
		ImgLoader.loadAvator(act, holder.iv, item.get("avator"));
		// The poster's id rides in the avatar's tag so the click opens that user's card.
		holder.iv.setTag(item.get("userId"));
		holder.iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int userId = (Integer) v.getTag();
				UserAction.toCard(act, userId);
			}
		});
		//评论子回复
		holder.post.setTag(position);
		//评论子回复显示状态
		holder.child.setTag(position);
				
		// The post icon and the child area both open the same child-reply screen for the tagged
		// position.
		holder.post.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				toChild(position);
			}
		});
		
		holder.child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				toChild(position);
				
			}
		});		
		//删除
		holder.delete.setTag(position);
		holder.delete.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				deleteDialog(position);
			}
		});
		
		// Delete is shown to the reply's author, to the thread owner, or when the cached user's
		// admin level is negative; otherwise GONE frees its space.
		int userId = app.getCurrentUser().getId();
		int postOwner = (Integer) item.get("userId");
		int themeOwner = (Integer) theme.get("userId");
		
		if(userId == postOwner || userId == themeOwner || user.getAdmin() < 0) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		//子回复
		TweetUtil.addPostChild(holder.child, item, act);
	
		return convertView;
	}
	/**
	 * 子回复
	 * @param position
	 */
	private void toChild(int position){
		// Serialises the whole entry to JSON and sends it with its index under request code 1, so
		// the result handler can tell which row changed.
		Map<String, Object> m =listItem.get(position);
		Intent intent = new Intent(act, PostChildActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("json", JSON.toJSONString(m));
		act.startActivityForResult(intent, 1);
		
	}
	/**
	 * 删除对话框
	 * @param position
	 */
	private void deleteDialog(final int position){
		SelectDialog dialog = new SelectDialog(act, "确认要删除吗?");
		dialog.setOnSelectListener(new OnSelectListener() {
			
			@Override
			public void onConfirm() {
				
				// On confirm, reads the entry at the captured index and posts a "postDelete"
				// action for it. It then removes the row locally and refreshes, without waiting
				// for the server reply.
				Map item = listItem.get(position);
				int postId = (Integer)item.get("id");
				
				Action a = Action.build(app, "postDelete", "theme");
				a.put("postId", postId);
				a.put("themeId", item.get("themeId"));
				a.post();
				
				listItem.remove(position);
				PostListAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		public ImageView iv;
		public NickView nickname;
		public TextView content;
		public TextView date;
		public ImageView post;
		public LinearLayout child;
		public TextView delete;
	}
}
