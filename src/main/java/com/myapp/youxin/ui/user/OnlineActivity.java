/*
 * Lists users who are currently online, with paging and a sex filter. initView restores the saved
 * filter, loads the first page at once, and wires refresh, load more, row taps and the filter
 * menu. loadList sends "loadOnline" with the offset, the current user's username, password and id,
 * plus the filter when one is set. A non-success result is toasted, but the response still goes to
 * the list view. The filter is stored under the same SEX preferences that the near-users screen
 * reads.
 */
package com.myapp.youxin.ui.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.adapter.OnlineUserAdapter;
import com.telvitor.cmn.db.Share;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.ListDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.view.XListView;
import com.telvitor.cmn.view.XListView.IXListViewListener;

import java.util.Map;

public class OnlineActivity extends BaseActivity {

	private OnlineActivity act;
	private XListView listView;
	private OnlineUserAdapter adapter;
	/**
	 * Offset of the next page; 0 makes the next response replace the list.
	 */
	public int start;
	private TextView tv_set;
	/**
	 * -1 means no filter; 0 or 1 is sent to the server.
	 */
	private int sex=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act=this;
		tv_set=ThemeUtil.setTheme(this,R.layout. activity_online,"当前在线");
		tv_set.setVisibility(View.VISIBLE);
		tv_set.setText("筛选");
		initView();
	}

	public void initView(){
		listView=(XListView)findViewById(R.id.online_listview);
        adapter=new OnlineUserAdapter(act);      
        listView.setAdapter(adapter);

        String temp=new Share( this,"SEX").getValue("sex");
		// Null when nothing is saved or show-all was chosen, which keeps sex at -1.
		if(temp!=null){
			sex=Integer.parseInt( temp);
		}
        
		// start is reset before the first load because loadList reads it.
		start=0;
		loadList();
		
        tv_set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSetDialog();
				
			}
		});
        
        listView.setXListViewListener(new IXListViewListener() {

					@Override
					public void onRefresh() {
						// Refresh returns to offset 0, so the response replaces the rows.
						start=0;
						loadList();
					}

					@Override
					public void onLoadMore() {
						// Load more sends the current start, which previous responses have
						// advanced.
						loadList();
					}
				});
        
        listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				
				// The position is shifted down by one before indexing the adapter, to match the
				// list view's leading row.
				Map<String ,Object> e=adapter.getItem(position-1);
				
				UserAction.toCard(act, (Integer)e.get("id"));
			}
		});
        

	}

	public void loadList(){
		Action action=new Action("loadOnline","user");
		User user=app.getCurrentUser();
		
			// Credentials and id are sent with every page request, not only the first.
			action.put("start", start);
			action.put("username",user.getUsername());
			action.put("password",user.getPassword());
			action.put("id",user.getId());
			// A negative filter leaves the sex parameter out.
			if(sex>=0)action.put("sex", sex);
			JsonTask task=new JsonTask( action);
			task.start(new TaskListener() {
				@Override
				public void onExecute(Map<String, Object> map) {
					String result=(String)map.get("result");
					// A result other than success is toasted, but processing goes on: the map and
					// the result text are still passed to the list view.
					if(!result.equals("success"))Toast.makeText(act, result,Toast.LENGTH_SHORT).show();
					// At offset 0 the old rows are cleared before the new page is applied.
					if(start==0){
						adapter.getListItem().clear();
						adapter.notifyDataSetChanged();
					}
					// The count onFinish returns moves start forward; start 0 plus 15 gives 15 for
					// the next load more.
					start+=listView.onFinish(map,start,result);
				}
				@Override
				public void onErr(String json, String err) {
					listView.onErrFinish();		
				}
			});
	}
	
	
    private void showSetDialog(){
        
        final String[] arr={"只看女生","只看男生","查看全部","取消"};
        ListDialog dialog=new ListDialog(this,"筛选",arr);        
        dialog.setOnListClickListener(new ListDialog.OnListClickListener() {
                @Override
                public void onClick(String text) {
                	Share sp=new Share(act,"SEX");
                	// The last menu option matches no branch, so the filter stays the same but the
                	// list still reloads from offset 0.
                	if(text.equals("只看女生")){
                		sp.putValue("sex", "1");
                		sex=1;
                	}else	if(text.equals("只看男生")){
                		sp.putValue("sex", "0");
                		sex=0;
                	}else	if(text.equals("查看全部")){
                		// Null clears the saved value, so a later initView keeps sex at -1.
                		sp.putValue("sex", null);
                		sex=-1;
                	}
                	
                	start=0;
                	loadList();		               	
                }  
        });
        
    }
}
