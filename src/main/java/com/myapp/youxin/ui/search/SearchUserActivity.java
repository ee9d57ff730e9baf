/*
 * Friend search screen whose first load sends an empty search; tapping a result opens that user's
 * card.
 */
package com.myapp.youxin.ui.search;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.adapter.CommonUserAdapter;
import com.telvitor.cmn.adapter.MyBaseAdapter;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.Map;

public class SearchUserActivity extends SearchBaseActivity {	
	
	@Override
	protected void init(){
		loadList();
	}
	
	@Override
	protected void skipIn(Map<String, Object> item){
		// The item must hold an Integer under "id"; otherwise the cast or unboxing throws.
		int id = (Integer)item.get("id");
		UserAction.toCard(act, id);
	}
	
	@Override
	protected MyBaseAdapter getAdapter(){
		return new CommonUserAdapter(this);
	}
	
	@Override
	protected String getSearch(){
		return "";
	}

	@Override
	protected String getHint(){
		return "请输入悠信号或昵称";
	}
	
	@Override
	protected Action getAction(){
		// The request carries start for paging and search as the query text, both read from the
		// base fields when the call is made.
		Action action = new Action("searchFriend", "user");
		action.put("start", start);
		action.put("search", search);
		return action;
	}
	
	@Override
	protected void setTheme(){
		ThemeUtil.setImgTheme(this, R.layout.activity_search, "查询好友");
	}
}
