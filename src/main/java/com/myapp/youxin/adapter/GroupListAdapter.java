/*
 * Binds group rows to the item_group layout, reusing inflated rows through a ViewHolder kept as
 * the view tag. Each row map's name, count, size, type, intro and avator entries fill a title, a
 * bracketed member counter, a bracketed type followed by the intro, and an avatar. Row data,
 * inflater and activity come from MyBaseAdapter.
 */
package com.myapp.youxin.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.Map;

public class GroupListAdapter extends MyBaseAdapter 
{
	public GroupListAdapter(BaseActivity act)
	{
		super(act);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		if(convertView==null)
		{
			convertView = mInflater.inflate(R.layout.item_group, null);
			
			holder = new ViewHolder();
			holder.avator = (ImageView)convertView.findViewById(R.id.group_item_img);
			holder.title = (TextView)convertView.findViewById(R.id.group_item_title);
			holder.count = (TextView)convertView.findViewById(R.id.group_item_count);
			holder.desc = (TextView)convertView.findViewById(R.id.group_item_desc);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String,Object> item = listItem.get(position);
		
		holder.title.setText((String)item.get("name"));
		// For count 3 and size 50 the counter reads [3/50]; a missing entry is printed as null
		// rather than failing.
		holder.count.setText("["+item.get("count")+"/"+item.get("size")+"]");
		holder.desc.setText("["+item.get("type")+"]"+item.get("intro"));
		// Unlike the game list, this call also passes the group_avator drawable to the loader
		// along with the row's avator value.
		ImgLoader.loadAvator(act,holder.avator,item.get("avator"),R.drawable.group_avator);
		
		return convertView;
	}
	
	private class ViewHolder 
	{
		public ImageView avator ;
		public TextView title;
		public TextView count;
		public TextView desc;
	}
}
