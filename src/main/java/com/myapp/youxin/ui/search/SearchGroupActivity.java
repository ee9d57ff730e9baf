/*
 * Group search screen that may start from a query passed in the intent; tapping a result opens the
 * group's details, handing over the whole result item as JSON.
 */
package com.myapp.youxin.ui.search;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.adapter.GroupListAdapter;
import com.myapp.youxin.ui.group.GroupDataActivity;
import com.telvitor.cmn.adapter.MyBaseAdapter;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.Map;

public class SearchGroupActivity extends SearchBaseActivity {	
	
	@Override
	protected void init(){
		loadList();
	}
	
	@Override
	protected MyBaseAdapter getAdapter(){
		return new GroupListAdapter(this);
	}
	
	@Override
	protected String getSearch(){
		// The query GroupFindActivity passes under "search"; without it the first load lists
		// groups without a filter.
		String search = getIntent().getStringExtra("search");
		return search == null ? "" : search;
	}

	@Override
	protected String getHint(){
		return "输入群组号、名称或类型";
	}
	
	@Override
	protected Action getAction(){
		// Same paging fields as the user searches, sent as the group search action.
		Action action = new Action("searchGroup", "group");
		action.put("start", start);
		action.put("search", search);
		return action;
	}	
	
	@Override
	protected void skipIn(Map<String, Object> item){
		// The full item map is serialized under "group", so the details screen gets every field
		// the search result held.
		Intent intent = new Intent(act, GroupDataActivity.class);
		intent.putExtra("group", JSON.toJSONString(item));
		act.startActivity(intent);
	}
	
	@Override
	protected void setTheme(){
		ThemeUtil.setImgTheme(this, R.layout.activity_search, "加入群组");
	}
}
