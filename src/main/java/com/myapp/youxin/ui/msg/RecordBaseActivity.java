/*
 * Shows a stored chat log one page of SIZE messages at a time, with previous and next buttons, a
 * page-number field and a clear action. Subclasses set id and adapter before calling onCreate.
 * They then supply initPage to compute total and reset the field, initList to load the current
 * page into the adapter, and clear to delete the log. Each navigation path first bounds page to
 * 1..total and then calls initList, so initPage must set total before any page change.
 */
package com.myapp.youxin.ui.msg;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.adapter.MessageListAdapter;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.utils.ThemeUtil;

public abstract class RecordBaseActivity extends BaseActivity {	
	
	protected EditText et_page;
	protected TextView tv_last, tv_next, tv_clear, tv_total;
	protected ListView listView;
	protected MessageListAdapter adapter;
	
	/**
	 * Messages per page; subclasses turn page into the query offset (page - 1) * SIZE.
	 */
	static final int SIZE = 30;
	/**
	 * page is 1-based; both subclasses keep total at least 1.
	 */
	protected int id, page, count, total;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		act = this;

		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_chat_log, "聊天记录");
		page = 1;//当前页面
		// initView ends by running initPage, which needs the views, before initList loads page 1.
		initView();		
		initList();
	}

	protected void initView(){		
		et_page = (EditText) findViewById(R.id.chatLog_et_page);
		tv_last = (TextView) findViewById(R.id.chatLog_tv_last);
		tv_next = (TextView) findViewById(R.id.chatLog_tv_next);
		tv_clear = (TextView) findViewById(R.id.chatLog_tv_clear);
		tv_total = (TextView) findViewById(R.id.chatLog_tv_total);
		listView = (ListView) findViewById(R.id.chatLog_listview);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAdapter(adapter);
		
		OnPageClickListener listener = new OnPageClickListener();
		tv_last.setOnClickListener(listener);
		tv_next.setOnClickListener(listener);
		tv_clear.setOnClickListener(listener);
		// Runs before the watcher below is attached, so initPage's setText("1") triggers no load;
		// onCreate loads the first page itself.
		initPage();
		
		et_page.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3){
				String str = et_page.getText().toString();
				try{
					// Empty or non-numeric text makes parseInt throw, leaving page and the list
					// unchanged. Example: with total 3, typing 0 loads page 1 and typing 9 loads
					// page 3, though the field still shows what was typed.
					page = Integer.parseInt(str);
					page = (page >= 1) ? page : 1;
					page = page > total ? total : page;
					initList();
				}catch (Exception e){
					
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){
				
			}
			@Override
			public void afterTextChanged(Editable e){
				
			}
		});
	}

	public abstract void initList();
	
	protected class OnPageClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view){		
			// Buttons are told apart by their displayed text; any label other than the two paging
			// ones opens the clear dialog.
			TextView tv = (TextView) view;
			String title = tv.getText().toString();
			if (title.equals("上一页")) {
				page--;
				if (page < 1) 
					page = 1;
				et_page.setText(page + "");
				initList();
			} else if (title.equals("下一页")) {
				page++;
				if (page > total) 
					page = total;
				initList();
				et_page.setText(page + "");
			}else{
				deleteDialog();
			}
		}
	}

	public void deleteDialog(){
		SelectDialog dialog = new SelectDialog(this, "确认清空聊天记录吗？");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
			
			@Override
			public void onConfirm() {
				// After clearing, the counters reset to a single empty page and the activity
				// closes.
				clear(id);
				total = 1;
				page = 1;
				et_page.setText(page + "");
				tv_total.setText("/" + total);
				act.finish();
			}

			@Override
			public void onCancel() {}
		});
		
	}
	
	protected abstract void initPage();
	
	protected abstract void clear(int id);

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so the first load uses the intent's id; the restored id only
		// affects later loads and clear calls.
		if (savedInstanceState != null) {
			id = savedInstanceState.getInt("id");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("id", id);
		super.onSaveInstanceState(outState);
	}
}
