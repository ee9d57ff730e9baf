/*
 * Console form that grants membership: it reads count, user id and rmb numbers from three fields,
 * sends them as an "addVip" request, and closes on success. An "id" extra above 0 fills in the
 * user id field in advance.
 */
package com.myapp.youxin.ui.console;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

public class AddVipActivity extends BaseActivity {
	private EditText et_count, et_id, et_rmb;
	private Button btn;
	private AddVipActivity act;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_vip_add, "增加会员");
		act = this;
		
		initView();
		// Read after initView because et_id has to be found before it can be filled.
		int id = getIntent().getIntExtra("id", 0);
		if (id > 0) {
			et_id.setText("" + id);
		}
	}

	private void initView() {
		et_count = (EditText) findViewById(R.id.vip_add_count);
		et_id = (EditText) findViewById(R.id.vip_add_id);
		et_rmb = (EditText) findViewById(R.id.vip_add_rmb);
		btn = (Button) findViewById(R.id.vip_add_btn);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = getInt(et_count); 
				int id = getInt(et_id); 
				int rmb = getInt(et_rmb); 
				// Count and user id must both be nonzero, so a blank or unreadable field in either
				// blocks the request (count 3, id 0 gives 0 and nothing is sent); rmb may be 0,
				// and negative numbers pass.
				if(count * id != 0){
					add(count, id, rmb);
				}
			}
		});
	}

	
	private void add(int count, int id, int rmb){
		Action ac = Action.build(this, "addVip", "user");
		ac.put("count", count);
		ac.put("userId", id);
		ac.put("rmb", rmb);
		JsonTask task = new JsonTask(ac);
		task.showLoading(this, "");
		task.start(new TaskListener(){
			@Override
			public void onExecute(Map<String, Object> json) {
				// On success the server's "result" text is shown and the form closes; on error the
				// message is shown and the entries stay for another try.
				ToastUtil.show(act, json.get("result"));
				act.finish(); 
			}
			@Override
			public void onErr(String returnJson, String mess) {
				ToastUtil.show(act, mess);
			}
		});
	}
	
	
	/**
	 * Yields 0 for text that does not parse, such as "" or "12a", and for numbers outside int
	 * range.
	 */
	private int getInt(EditText et){
		String str = et.getText().toString();
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (Exception e) {
			
		}
		return i;
	}
}
