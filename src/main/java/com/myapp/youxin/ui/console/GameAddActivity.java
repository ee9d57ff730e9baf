/*
 * Adds a game. Tapping the icon opens the photo picker with request code 1, and onActivityResult
 * shows the chosen image and stores its path in the ImageView's tag. The submit button requires
 * name, url and index plus that tag, and parses index before calling add. add sends an "addGame"
 * request carrying the icon's FileURL url. Only when the server answers "success" is the icon file
 * uploaded and the screen closed.
 */
package com.myapp.youxin.ui.console;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.FileTask;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.bean.FileURL;
import com.telvitor.cmn.img.ByteFactory;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.photo.PhotoActivity;
import com.telvitor.cmn.utils.NzhUtil;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

public class GameAddActivity extends BaseActivity {
	private GameAddActivity act;
	private ImageView iv_avator;
	private EditText et_name,et_url,et_index,et_mode;
	private Button btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that act is already set if anything run during base
		// creation uses it.
		act = this;
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_game_add, "游戏增加");
		initView();
	}

	private void initView(){
		iv_avator = (ImageView) findViewById(R.id.game_add_avator);
		et_name = (EditText) findViewById(R.id.game_add_name);
		et_url = (EditText) findViewById(R.id.game_add_url);
		et_index = (EditText) findViewById(R.id.game_add_index);
		et_mode = (EditText) findViewById(R.id.game_add_mode);
		btn = (Button) findViewById(R.id.game_add_btn);
	
		//添加游戏图标的监听事件
		iv_avator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentUtil.toPhotoActivity(act, 1);
			}
		});
	
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name = et_name.getText().toString().trim();
				String url = et_url.getText().toString().trim();
				String index = et_index.getText().toString().trim();
				String mode = et_mode.getText().toString().trim();
				// Mode may be empty; it is converted by NzhUtil.toInt instead of being checked
				// here.
				if(name.length() == 0 || url.length() == 0 || index.length() == 0){
					ToastUtil.show(act, "信息填写不完整");
				}
				else if(iv_avator.getTag() == null){
					ToastUtil.show(act, "请选择游戏图标");
				}
				else{
					try {
						// A non-numeric index throws here, and the empty catch means the click
						// silently does nothing.
						int orderNo = Integer.parseInt(index);
						add(name,url,orderNo,NzhUtil.toInt(mode));
					} catch (Exception e) {/*orderNo有误*/}
				}
			}
		});
	}
	
	private void add(String name, String url, int orderNo, int mode){
		final String path = (String) iv_avator.getTag();
		// The url is derived from the local path and sent before the file itself is uploaded.
		final FileURL fileUrl = new FileURL("theme", path);
		Action action = new Action("addGame","common");
		action.put("name", name);
		action.put("url", url);
		action.put("orderNo", orderNo);
		action.put("mode", mode);
		action.put("avator", fileUrl.getUrl());
		JsonTask task = new JsonTask(action);
		task.showLoading(this, "正在添加");
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> map) {
				String result = (String) map.get("result");
				if(!"success".equals(result)){
					ToastUtil.show(act, result);
				}
				else{
					// The upload starts only after the server accepts the game, so a rejected add
					// uploads no icon.
					FileTask task = new FileTask(act, fileUrl);
					task.upLoadAvator();
					ToastUtil.show(act, "添加成功!");
					act.finish();
				}
			}
			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
			}
		});
	}
	
		@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; any PhotoActivity.OK result replaces the icon and its
		// tag.
		if(resultCode == PhotoActivity.OK){
			String path = CommonUtil.getPath(data);
			Bitmap bitmap = ByteFactory.getAvatorBitmap(path);
			iv_avator.setImageBitmap(bitmap);
			iv_avator.setTag(path);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
