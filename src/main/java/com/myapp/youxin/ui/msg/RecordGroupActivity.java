/*
 * Chat-log pager for one group: id and the desc filter come from the intent, and every count, page
 * query and clear passes both to dbMsg.
 */
package com.myapp.youxin.ui.msg;

import android.os.Bundle;

import com.myapp.youxin.adapter.MessageListAdapter;

import java.util.List;
import java.util.Map;

public class RecordGroupActivity extends RecordBaseActivity {
	
	private String desc = "groupChat";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// id and adapter must be set before super.onCreate, which binds the adapter and runs
		// initPage and initList.
		id = getIntent().getIntExtra("id", 0);
		if (getIntent().getStringExtra("desc") != null){
			desc = getIntent().getStringExtra("desc");
		}
		adapter = new MessageListAdapter(this, MessageListAdapter.GROUP_CHATLOG);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initList(){
		adapter.getListItem().clear();
		int offset = (page - 1) * SIZE;
		List<Map<String, Object>> list = dbMsg.getGroupByPage(id, SIZE, offset, desc);
		adapter.getListItem().addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initPage(){
		int count = dbMsg.getGroupCount(id, desc);
		// Ceiling division: 61 messages give 61/30 + 1 = 3 pages; 0 messages give 0 pages, raised
		// to 1 below.
		total = (count % SIZE == 0) ? count / SIZE : count / SIZE + 1;
		total = (total < 1) ? 1 : total;
		tv_total.setText("/" + total);
		et_page.setText("1");
	}
	
	@Override
	protected void clear(int id){
		dbMsg.clearByGroup(id, desc);
	}
}
