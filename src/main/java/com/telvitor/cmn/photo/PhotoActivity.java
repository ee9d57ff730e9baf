/*
 * Grid for picking photos from one folder. It reads the folder path, the image names as a JSON
 * array, and the "max" selection limit from its intent. The title bar's button confirms the choice
 * through PhotoAdapter.onSelected, which sets the result and finishes.
 */
package com.telvitor.cmn.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telvitor.cmn.R;
import com.telvitor.cmn.ui.SuperActivity;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.List;

public class PhotoActivity extends SuperActivity {

	/**
	 * Used across the photo screens as both request code and result code.
	 */
	public static final int OK = 6666;

	private PhotoActivity act;

	private GridView mGirdView;

	private PhotoAdapter mAdapter;

	private int max = 1;

	private TextView btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		act = this;
		super.onCreate(savedInstanceState);
		// setTheme returns the title-bar button, shown here as the confirm button.
		btn_ok = ThemeUtil.setTheme(this, R.layout.activity_photo, "选择图片");
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setText("确定");
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		// With no "max" extra only one photo may be picked, and PhotoAdapter then finishes on the
		// first tap.
		max = intent.getIntExtra("max", 1);
		String json = intent.getStringExtra("imgs");
		List<String> mImgs = JSON.parseArray(json, String.class);
		String dir = intent.getStringExtra("dir");
		mGirdView = (GridView) findViewById(R.id.photo_gridView);
		mAdapter = new PhotoAdapter(act, mImgs, R.layout.grid_photo, dir, max);
		mGirdView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAdapter.onSelected();
			}
		});
	}

}
