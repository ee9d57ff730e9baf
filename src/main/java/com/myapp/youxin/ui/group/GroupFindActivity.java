/*
 * Reads a search text and opens the group search screen with it as the search extra, refusing
 * empty input with a toast.
 */
package com.myapp.youxin.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.myapp.youxin.R;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.search.SearchGroupActivity;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

public class GroupFindActivity extends BaseActivity {

	private GroupFindActivity act;
	private Button btn;
	private EditText et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		ThemeUtil.setTheme(this, R.layout.activity_group_find, "用户查询");

		btn = (Button) findViewById(R.id.findGroup_btn);
		et = (EditText) findViewById(R.id.findGroup_et);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed first, so input made only of spaces counts as empty and gets the prompt
				// instead of a search.
				String search = et.getText().toString().trim();
				if (search.equals("")) {
					ToastUtil.show(act, "请输入查询信息!");
				} else {
					Intent intent = new Intent();
					intent.putExtra("search", search);
					intent.setClass(act, SearchGroupActivity.class);
					act.startActivity(intent);
				}
			}
		});
	}
}
