/*
 * Search screen where a text field drives paged server requests whose results fill an XListView
 * through the subclass's adapter. Subclasses supply the layout, adapter, hint, initial query,
 * request and item-tap action. Typing, refresh and load-more all go through loadList, which sends
 * getAction() built from the current search and start offset. start grows as answers arrive and
 * returns to 0 on a new query or a refresh.
 */
package com.myapp.youxin.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.adapter.MyBaseAdapter;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.view.XListView;

import java.util.Map;

public abstract class SearchBaseActivity extends BaseActivity {

	protected EditText et;		
	protected XListView listView;
	protected SearchBaseActivity act;
	protected MyBaseAdapter adapter;
	
	protected int start;
	protected String search = "";
	protected String hint = "请输入查询词";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		
		// Subclasses pass the layout to ThemeUtil here, so it runs before any findViewById lookup.
		setTheme();
		// The initial query is set before init's first load but is never written into the field.
		search = getSearch();
		initView();//初始化页面
		start = 0;
		initHead();
		init();
	}

	private void initHead() {
		final ImageView iv_clear = (ImageView) findViewById(R.id.head_search_clear);
		iv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				et.setText("");
			}
		});

		et = (EditText) findViewById(R.id.head_search_et);
		et.setHint(getHint());
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search = s.toString().trim();
				if (search.length() > 0) {
					iv_clear.setVisibility(View.VISIBLE);
				} else {
					iv_clear.setVisibility(View.GONE);
				}

				// A changed query restarts at offset 0 and empties the list at once, so old
				// results are not shown while the request is pending.
				start = 0;
				adapter.getListItem().clear();
				adapter.notifyDataSetChanged();
				loadList();
			}
		});
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.search_listview);
		adapter = getAdapter();
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh asks again from offset 0; the list is emptied when that answer arrives.
				start = 0;
				loadList();
			}

			@Override
			public void onLoadMore() {
				// Continues from start as the last accepted answer left it.
				loadList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// Positions run one ahead of adapter indexes: position 1 is item 0.
				Map<String, Object> item = adapter.getItem(position - 1);
				skipIn(item);
			}
		});
	}
	
	protected void loadList(){
		Action action = getAction();
		// A null action sends no request.
		if (action != null){
			// Query and offset are captured at send time for the staleness check when the answer
			// arrives.
			final String query = search;
			final int from = start;
			JsonTask task = new JsonTask(action);
			task.start(new TaskListener() {
				
				@Override
				public void onExecute(Map<String, Object> p) {
					// An answer for an older query or offset is dropped; an answer from offset 0
					// replaces the list.
					if (!query.equals(search) || from != start) {
						return;
					}
					if (start == 0) {
						adapter.getListItem().clear();
						adapter.notifyDataSetChanged();
					}
					// onFinish's return value advances start: if it returns 20 from start 0, the
					// next load-more asks for start 20.
					start += listView.onFinish(p, start, "噢噢~,什么也没查询到,换个查询词吧!");
				}
				
				@Override
				public void onErr(String json, String err) {
					// Errors are not checked against the current query or offset.
					listView.onErrFinish();
				}
			});	
		}
	}

	protected abstract void init();
	
	protected abstract MyBaseAdapter getAdapter();
	
	protected abstract void skipIn(Map<String, Object> item);
	
	protected abstract void setTheme();
	
	protected abstract String getHint();
	
	protected abstract String getSearch();
	
	protected abstract Action getAction();
}
