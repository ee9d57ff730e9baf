/*
 * Drives a menu-style list where each entry is a title plus an icon drawable resource id added
 * through add. getView decodes an entry's icon on its first bind and caches the Bitmap back into
 * that entry's map under "img", so later binds reuse it. The title string also decides the row's
 * top margin and its text colour.
 */
package com.myapp.youxin.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.telvitor.cmn.adapter.MyBaseAdapter;
import com.telvitor.cmn.ui.SuperActivity;

import java.util.HashMap;
import java.util.Map;

public class ButtonListAdapter extends MyBaseAdapter {

	public ButtonListAdapter(SuperActivity act) {
		super(act);
	}


	/**
	 * The icon is a drawable resource id; getView adds the decoded bitmap to this same map later.
	 */
	public void add(String title,int icon){
		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("title", title);
		map.put("icon", icon);
		listItem.add(map);
	}


	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_community, null);
			holder.icon = ((ImageView) convertView.findViewById(R.id.btn_item_icon));
			holder.arrow = ((ImageView) convertView.findViewById(R.id.btn_item_arrow));
			holder.title = (TextView) convertView.findViewById(R.id.btn_item_title);
			holder.parent = (RelativeLayout) convertView.findViewById(R.id.btn_parent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		Map<String,Object> map = listItem.get(position);
		// toString fails on an entry that has no title.
		String title = map.get("title").toString();

		holder.title.setText(title);
		// Lazy decode: the first bind turns the resource id into a Bitmap and stores it under
		// "img", so each entry is decoded once instead of on every scroll.
		if(map.get("img") == null){
			Integer icon = (Integer) map.get("icon");
			Bitmap bitmap = getBitmap(icon);
			map.put("img", bitmap);
			holder.icon.setImageBitmap(bitmap);
		}else{
			holder.icon.setImageBitmap((Bitmap) map.get("img"));
		}

		// Titles containing any of the three labels get a 20 px top margin; all others get -3 px,
		// which pulls the row up against the one above.
		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
		if(title.contains("附近的人")||title.contains("摇一摇")||title.contains("布告栏")){
			lp.setMargins(0, 20, 0, 0); 
		}else{
			lp.setMargins(0,-3,0,0); 
		}
		holder.parent.setLayoutParams(lp); 




		// Both branches set a colour so a recycled row never keeps red from another title; only an
		// exact match turns red, and 0xFF222222 is an opaque dark grey.
		if(title.equals("免费升级会员、赚现金")){
			holder.title.setTextColor(Color.RED);
		}else{
			holder.title.setTextColor(0xFF222222);
		}

		return convertView;
	}


	private Bitmap getBitmap(int img){

		return BitmapFactory.decodeResource(act.getResources(), img);
	}

	private class ViewHolder {
		public ImageView icon;
		public ImageView arrow;
		public RelativeLayout parent;
		public TextView title;
	}

}
