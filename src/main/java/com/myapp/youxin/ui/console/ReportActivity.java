/*
 * Report form with a reason field, an image that opens a system content picker for images, and a
 * commit button. On commit the reason is trimmed and checked against a 100-character limit, then
 * buf is checked for an attached screenshot, with a toast for each failure.
 */
package com.myapp.youxin.ui.console;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.myapp.youxin.R;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.utils.ThemeUtil;

public class ReportActivity extends BaseActivity {
	private ReportActivity act;
	private ImageView iv;
	private EditText et_content;
	private Button btn_commit;

	/**
	 * Screenshot bytes; null means no evidence attached, which commit rejects.
	 */
	private byte[] buf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		act = this;
		ThemeUtil.setTheme(this, R.layout.activity_report, "举报");

		et_content = (EditText) findViewById(R.id.report_content);
		iv = (ImageView) findViewById(R.id.report_img);
		btn_commit = (Button) findViewById(R.id.report_commit);

		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Uses request code 1; the picked content comes back through onActivityResult.
				act.startActivityForResult(intent, 1);
			}
		});

		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String content = et_content.getText().toString().trim();
				// The limit applies after trimming: 101 characters are rejected, while an empty
				// reason passes this check.
				if (content.length() > 100) {
					Toast.makeText(act, "举报原因字数太长！", Toast.LENGTH_SHORT).show();
				} else if (buf == null) {
					Toast.makeText(act, "请添加截图证据！", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
