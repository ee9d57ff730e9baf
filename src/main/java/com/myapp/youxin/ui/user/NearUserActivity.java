/*
 * Lists nearby users page by page. initView first requests the device location; once a location
 * action arrives, it is sent with JsonTask, and the first page loads whether that upload succeeds
 * or fails. loadList sends a "nearUser" request with the offset start, the current user id and an
 * optional sex filter. It clears the adapter when start is 0 and advances start by what the list
 * view reports. The filter menu saves the chosen sex under the SEX preferences, then reloads from
 * offset 0.
 */
package com.myapp.youxin.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.TcentLocation;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.adapter.NearUserListAdapter;
import com.telvitor.cmn.db.Share;
import com.myapp.youxin.listener.LocationListener;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.ListDialog;
import com.telvitor.cmn.dialog.LoadingDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;
import com.telvitor.cmn.view.XListView;
import com.telvitor.cmn.view.XListView.IXListViewListener;

import java.util.Map;

public class NearUserActivity extends BaseActivity {

	/**
	 * Self reference for the anonymous listeners, where this would mean the listener object.
	 */
	private NearUserActivity act;

	private XListView listView;
	private NearUserListAdapter adapter;
	/**
	 * Offset of the next page; 0 means the next response replaces the list instead of appending to
	 * it.
	 */
	private int start;
	/**
	 * Sex filter: -1 sends no filter, and 0 or 1 is sent as is. initView restores it from
	 * preferences.
	 */
	private int sex=-1;
	
	private TextView tv_set;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act=this;
		// setTheme returns a TextView, which is shown here as the filter button.
		tv_set=ThemeUtil.setTheme(this,R.layout.activity_nearuser,"附近的人");
		tv_set.setVisibility(View.VISIBLE);
		tv_set.setText("筛选");
		start=0;
		
		initView();

	}

	public void initView() {
		listView = (XListView) findViewById(R.id.nearuser_listView);
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new NearUserListAdapter(this);
		listView.setAdapter(adapter);
		
		String temp=new Share( this,"SEX").getValue("sex");
		// Null means no filter was saved (the show-all option stores null), so sex stays -1.
		if(temp!=null){
			sex=Integer.parseInt( temp);
		}
        

        // 先获取地理位置，上报后再加载列表
        final LoadingDialog dialog=new LoadingDialog(act,"正在获取地理位置");
        
        // Dismissing the dialog does not stop the location request; its callback still runs.
        dialog.setCancelable(true);
        dialog.show();
        TcentLocation tcent =new TcentLocation(this);
		tcent.setListener(new LocationListener() {
			@Override
			public void onLocate(Action action) {
				dialog.cancel();
				if(action==null){

					// The toast is posted through handler, so it runs on that handler's thread and
					// not necessarily on the thread delivering the location.
					handler.post(new Runnable() {
						@Override
						public void run() {				
							ToastUtil.show(act,"无法获取你的地理位置!");						
						}
					});
					
					return;
				}
				// Uploads the location; the list loads on both success and error, so a failed
				// upload still shows results.
				JsonTask task=new JsonTask(action);
				task.start(new TaskListener() {
					@Override
					public void onExecute(Map<String, Object> map) {
						loadList();
					}
					@Override
					public void onErr(String json, String err) {
						loadList();
					}
				});
			}
		});
		tcent.startLocation();
		
		
		tv_set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSetDialog();
				
			}
		});
		
		listView.setXListViewListener(new IXListViewListener() {

					@Override
					public void onRefresh() {
						// Refresh restarts from offset 0, so the response replaces the current
						// rows.
						start=0;
						loadList();
					}

					@Override
					public void onLoadMore() {
						// Load more keeps the current start, asking for the rows after those
						// already shown.
						loadList();
					}
				});

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// The position is shifted down by one before indexing the adapter, to match the
				// list view's leading row.
				Map<String ,Object> e=adapter.getItem(position-1);
				
				// The row's id is unboxed as an Integer and opens that user's card.
				UserAction.toCard(act, (Integer)e.get("id"));
			}
		});
		
		

	}

	public void loadList(){
		Action action=new Action("nearUser","user");
		// Only a non-negative filter is sent, so -1 omits the sex parameter entirely.
		if(sex>=0)action.put("sex", sex);
		action.put("start",start);
		action.put("id", app.getCurrentUser().getId());
		JsonTask task=new JsonTask( action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				// With start 0 (first load, refresh or new filter), the old rows are cleared
				// before the response is applied.
				if(start==0){
					adapter.getListItem().clear();
					adapter.notifyDataSetChanged();
				}
				// The value onFinish returns is added to start. For example, start 0 plus 20 gives
				// 20, which the next load more sends as its offset.
				start+=listView.onFinish(map,start,"附近没有人");			
			}
			@Override
			public void onErr(String json, String err) {
				listView.onErrFinish();		
			}
		});
	}
	
		
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // Only the first key-down of a back press finishes the activity; repeats from a held
	        // key fall through to the default handling.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {  
	        	this.finish();
	            return true;  
	        } else {  
	            return super.onKeyDown(keyCode, event);  
	        }  
	     }  

	 
	    private void showSetDialog(){
	        
	        // The last option matches no branch below, so it leaves the filter as it was but still
	        // reloads from offset 0.
	        final String[] arr={"只看女生","只看男生","查看全部","取消"};
	        ListDialog dialog=new ListDialog(this,"筛选",arr);        
	        dialog.setOnListClickListener(new ListDialog.OnListClickListener() {
	                @Override
	                public void onClick(String text) {
	                	Share sp=new Share(act,"SEX");
	                	if(text.equals("只看女生")){
	                		sp.putValue("sex", "1");
	                		sex=1;
	                	}else	if(text.equals("只看男生")){
	                		sp.putValue("sex", "0");
	                		sex=0;
	                	}else	if(text.equals("查看全部")){
	                		// Storing null makes initView read null next time, which keeps sex at
	                		// -1.
	                		sp.putValue("sex", null);
	                		sex=-1;
	                	}
	                	
	                	// Every choice restarts paging, so the filtered result replaces the old
	                	// rows.
	                	start=0;
	                	loadList();		               	
	                }  
	        });
	        
	    }
	    



}
