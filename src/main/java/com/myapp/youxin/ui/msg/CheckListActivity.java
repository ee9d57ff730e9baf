/*
 * Lists the stored verification messages and turns the title bar text into a clear button. setUI
 * refills the adapter's own list with the rows from dbMsg.loadByDesc("checkMessage") and shows the
 * empty layout when there are none. The confirm handler in clear deletes each listed row by its
 * "id" and then calls setUI again. Pausing the page marks the check messages through
 * dbMsg.markCheckMessage.
 */
package com.myapp.youxin.ui.msg;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.adapter.CheckListAdapter;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.List;
import java.util.Map;

/**
 * 验证消息页面
 *
 */
public class CheckListActivity extends BaseActivity {
	
	private TextView tv_clear;
	private CheckListActivity act;
	
	private CheckListAdapter adapter;
	private ListView listView;                      // 验证列表
	private LinearLayout et_nothing;              // 无信息
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		act = this;
		// ThemeUtil.setTheme sets the layout and the title and returns a TextView, which is then
		// made visible and relabeled to act as the clear button.
		tv_clear = ThemeUtil.setTheme(this, R.layout.activity_check_list, "验证消息");
		tv_clear.setVisibility(View.VISIBLE);
		tv_clear.setText("清空");
		initView();
	}
	
	private void initView(){
		et_nothing = (LinearLayout) findViewById(R.id.checkList_et_nothing);
		listView = (ListView) findViewById(R.id.checkList_listview);
		// The adapter must exist before setUI runs, because setUI fills adapter.getListItem()
		// directly.
		adapter = new CheckListAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		
		tv_clear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				clear();
			}
		});
		
		setUI();
	}
	
	//清空
	private void clear(){
		SelectDialog dialog = new SelectDialog(this, "确定清空列表吗?");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
			
			@Override
			public void onConfirm() {
				// Only rows the adapter holds now are deleted; setUI then reloads from the
				// database, so the list and the empty layout match what is left.
				for (Map<String, Object> map : adapter.getListItem()) {
					String id = (String) map.get("id");
					dbMsg.delete(id);
				}
				
				setUI();
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	
	public void setUI() {
		// The adapter's list is refilled in place, so the notifyDataSetChanged call at the end is
		// what makes the ListView redraw.
		adapter.getListItem().clear();
		List<Map<String, Object>> list = dbMsg.loadByDesc("checkMessage");
		adapter.getListItem().addAll(list);
		if(list.size() == 0)
			et_nothing.setVisibility(View.VISIBLE);
		else
			et_nothing.setVisibility(View.GONE);
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		dbMsg.markCheckMessage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
