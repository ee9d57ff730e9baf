package com.telvitor.cmn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telvitor.cmn.R;
import com.telvitor.cmn.utils.ThemeUtil;

/**
 * 显示标题和长文本(extras: title, content)
 */
public class ContentActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		ThemeUtil.setTheme(this, R.layout.cmn_content, intent.getStringExtra("title"));
		TextView tv = (TextView) findViewById(R.id.cmn_content_tv);
		// A missing "content" extra is null, which setText shows as empty text.
		tv.setText(intent.getStringExtra("content"));
	}

}
