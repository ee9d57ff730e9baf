/*
 * Shows the device's image folders in a grid and lets the user open one to pick photos. onCreate
 * starts a FolderLoader, and whenever the handler gets a message it copies the loader's folder
 * list into the adapter. Tapping a folder forwards this activity's own intent, with extras such as
 * "max" kept, to PhotoActivity with the folder path and its image list as JSON. A result of
 * PhotoActivity.OK is passed straight back to this activity's caller, and the activity then
 * finishes.
 */
package com.telvitor.cmn.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.telvitor.cmn.R;
import com.telvitor.cmn.ui.SuperActivity;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.List;

public class AlbumActivity extends SuperActivity {

	private GridView grid;

	private FolderAdapter adapter;

	private FolderLoader loader;

	private AlbumActivity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.act = this;
		ThemeUtil.setTheme(this, R.layout.activity_album, "选择相册");
		initView();
		loader = new FolderLoader();
		loader.loadFolder(this);
	}

	private void initView() {
		grid = (GridView) findViewById(R.id.album_gridView);
		adapter = new FolderAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageFolder folder = adapter.getListItem().get(position);
				// Reusing the incoming intent keeps the caller's extras, so PhotoActivity still
				// sees the caller's "max".
				Intent intent = getIntent();
				intent.setClass(act, PhotoActivity.class);
				intent.putExtra("dir", folder.getDir());
				intent.putExtra("imgs", JSON.toJSONString(folder.getImgUrls()));
				// PhotoActivity.OK serves as the request code as well as the expected result code.
				act.startActivityForResult(intent, PhotoActivity.OK);
			}
		});
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The whole loader list is appended with addAll, so a second message would add every
			// folder again.
			List<ImageFolder> list = loader.getmImageFloders();
			adapter.getListItem().addAll(list);
			adapter.notifyDataSetChanged();
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; the request code is ignored.
		if (resultCode == PhotoActivity.OK) {
			act.setResult(PhotoActivity.OK, data);
			act.finish();
		}
	}

}
