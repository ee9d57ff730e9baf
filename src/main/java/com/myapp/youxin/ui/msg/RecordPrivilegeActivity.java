/*
 * Chat-log pager for the conversation with one friend, whose id comes from the intent; counting,
 * paging and clearing go through dbMsg by that id.
 */
package com.myapp.youxin.ui.msg;

import android.os.Bundle;

import com.myapp.youxin.adapter.MessageListAdapter;

import java.util.List;
import java.util.Map;

public class RecordPrivilegeActivity extends RecordBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		id = getIntent().getIntExtra("id", 0);
		adapter = new MessageListAdapter(this, MessageListAdapter.CHATLOG);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initList(){
		adapter.getListItem().clear();
		// Page 3 starts at offset (3 - 1) * 30 = 60.
		int offset = (page - 1) * SIZE;
		List<Map<String, Object>> list = dbMsg.getPrivilegeByPage(id, SIZE, offset);
		adapter.getListItem().addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initPage(){
		// Kept in the inherited count field; total is rounded up and held at least 1, as in the
		// group log.
		count = dbMsg.getPrivilegeCount(id);
		total = (count % SIZE == 0) ? count / SIZE : count / SIZE + 1;
		total = (total < 1) ? 1 : total;
		tv_total.setText("/" + total);
		et_page.setText("1");
	}
	
	@Override
	protected void clear(int id){
		dbMsg.clearByFriend(id);
	}
}
