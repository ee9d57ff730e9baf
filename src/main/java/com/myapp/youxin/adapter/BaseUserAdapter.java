/*
 * Binds one user map per row into the item_user layout and reuses recycled rows through a
 * ViewHolder stored as the view's tag. getView fills the parts every user list shares: the
 * do-not-disturb marker and note in desc, the nickname, the sex badge with age, and the avatar. It
 * then calls the abstract setItem last, so each subclass gets the same holder and may overwrite
 * any of those fields. Rows come from listItem and are inflated with mInflater, both inherited
 * from MyBaseAdapter.
 */
package com.myapp.youxin.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.view.NickView;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.Map;

public abstract class  BaseUserAdapter extends MyBaseAdapter{

	public BaseUserAdapter(BaseActivity act) {
		super(act);
	}
	

	/**
	 * Each map must hold an Integer "sex"; "state", "birthday" and "note" are checked for null
	 * before use.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_user, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.item_user_img);
			holder.title = (NickView) convertView.findViewById(R.id.item_user_title);
			holder.vip = (TextView) convertView.findViewById(R.id.item_user_vip);
			holder.coin = (TextView) convertView.findViewById(R.id.item_user_coin);
			holder.circle = (TextView) convertView.findViewById(R.id.item_user_circle);
			holder.sex = (TextView) convertView.findViewById(R.id.item_user_sex);
			holder.other = (TextView) convertView.findViewById(R.id.item_user_other);
			holder.desc = (TextView) convertView.findViewById(R.id.item_user_desc);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		Map<String,Object> item = listItem.get(position);
		// Both fields are reset first because a recycled row may still show another user's values;
		// desc is then built up by append below.
		holder.vip.setVisibility(View.GONE);
		holder.desc.setText("");
		// A positive state puts the bracketed do-not-disturb marker at the start of desc, ahead of
		// the note.
		if(item.get("state")!=null){
			int state = (Integer) item.get("state");
			if(state>0){
				holder.desc.setText("[请勿打扰]");
			}
		}
		
		holder.title.setText(19, Color.DKGRAY, item);
		
		// Unboxing fails if the map has no "sex"; 0 picks the male badge and symbol, and any other
		// value picks the female ones.
		int sex = (Integer) item.get("sex");
		if(sex==0){// 0男， 1女
			holder.sex.setBackgroundResource(R.drawable.bg_male);
		}else{
			holder.sex.setBackgroundResource(R.drawable.bg_female);
		}
		Object birthday = item.get("birthday");
		
		String ssex = getSex(sex);
		// Age text is padded by its width: sex 0 with age 7 gives "♂ 7  ", age 25 gives "♂25 ",
		// and an age of 0 or less, or no birthday, gives "♂ ?  ".
		if(birthday!=null){
			int age = CommonUtil.getAge((String) birthday);
			if(age <= 0){
				holder.sex.setText(ssex+" ?  ");
			}else if(age<10){
				
				holder.sex.setText(ssex+" "+age+"  ");
			}else{
				holder.sex.setText(ssex+age+" ");
			}
		}else{
			holder.sex.setText(ssex+" ?  ");
		}
		
		
		Object note = item.get("note");
		//个人说明
		
		if(note != null){
			// The note follows the marker, so state 1 with note "hi" gives "[请勿打扰]hi".
			holder.desc.append((String)note  );
		}else{
			holder.desc.append(  ""  );
		}
		
		ImgLoader.loadAvator( act,  holder.iv, item.get("avator"),R.drawable.avator);
		
		// Runs after the shared fill, so anything the subclass sets wins.
		setItem(holder,position);
		
		return convertView;
	}
	
	public abstract void setItem(ViewHolder holder,int position);

	private String getSex(int sex){
		if(sex == 0){
			return "♂";
		}else{
			return "♀";
		}
	}

	/**
	 * 定义一个ViewHolder用来存储View的引用
	 */
	public class ViewHolder {
		public ImageView iv;
		public NickView title;
		public TextView vip;
		public TextView coin;
		public TextView circle;
		public TextView sex;
		public TextView other;
		public TextView desc;
	}

}
