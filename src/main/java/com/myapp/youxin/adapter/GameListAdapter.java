/*
 * Binds game rows to the item_game layout. Each row is a map whose hot, name and avator entries
 * fill a popularity line, a title and an avatar. Inflated rows are reused through a ViewHolder
 * kept as the view tag. The row list, inflater and activity are inherited from MyBaseAdapter.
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

public class GameListAdapter extends MyBaseAdapter 
{
	public GameListAdapter(BaseActivity act)
	{
		super(act);
	}
	
	public Map<String,Object> getItem(int position)
	{
		// Subtracts one, so a caller's position 1 maps to listItem index 0 and position 0 would
		// index -1; getView below reads listItem without this shift.
		return listItem.get(position-1);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		// A recycled row already carries its ViewHolder as tag, so findViewById runs only when a
		// row is first inflated.
		if(convertView==null)
		{
			convertView = mInflater.inflate(R.layout.item_game, null);
			
			holder = new ViewHolder();
			holder.iv = (ImageView)convertView.findViewById(R.id.game_item_avator);
			holder.name = (TextView)convertView.findViewById(R.id.game_item_name);
			holder.desc = (TextView)convertView.findViewById(R.id.game_item_desc);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String,Object> item = listItem.get(position);
		// hot is cast to Integer, so it must be an Integer or absent; an absent value prints as
		// null after the label.
		holder.desc.setText("人气:"+((Integer)item.get("hot")));
		// toString throws if the row has no name entry.
		holder.name.setText(item.get("name").toString());
		
		ImgLoader.loadAvator(act,holder.iv,item.get("avator"));
		
		return convertView;
	}
	
	private class ViewHolder 
	{
		public ImageView iv ;
		public TextView name;
		public TextView desc;
	}
}
