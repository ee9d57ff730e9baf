/*
 * User search screen whose first request carries a preset query rather than the empty field text;
 * tapping a result opens that user's card.
 */
package com.myapp.youxin.ui.search;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.adapter.AllUserAdapter;
import com.telvitor.cmn.adapter.MyBaseAdapter;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.Map;

public class SearchAllUserActivity extends SearchBaseActivity {	
	
	@Override
	protected void init(){
		loadList();
	}
	
	@Override
	protected void skipIn(Map<String, Object> item){
		// The item must hold an Integer under "id"; a missing or differently typed value makes the
		// cast or unboxing throw.
		int id = (Integer)item.get("id");
		UserAction.toCard(act, id);
	}
	
	@Override
	protected MyBaseAdapter getAdapter(){
		return new AllUserAdapter(this);
	}
	
	@Override
	protected String getSearch(){
		// Used as the query for the first load only; the field stays empty, and the first edit
		// replaces this value.
		return "当前在线";
	}

	@Override
	protected String getHint(){
		return "悠信号，昵称，账号，位置";
	}
	
	@Override
	protected Action getAction(){
		Action action = new Action("searchAllUser", "user");
		action.put("start", start);
		action.put("search", search);
		return action;
	}
	
	@Override
	protected void setTheme(){
		ThemeUtil.setImgTheme(this, R.layout.activity_search, "查询用户");
	}
}
