/*
 * Offers two picture sources inside a table layout. The gallery option calls
 * IntentUtil.toPhotoActivity with request code 1. The camera option starts an image-capture intent
 * with request code 2 that writes to tmp.jpg under .Youxin on external storage. Results reach the
 * hosting activity, and for the camera the image is in that file.
 */
package com.myapp.youxin.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.myapp.youxin.R;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.io.File;

public class ImagePicker extends TableLayout {
	private Activity act;
	private LinearLayout image, camera;
	/**
	 * A fixed name, so each capture overwrites the previous one.
	 */
	public static final String FILENAME = "tmp.jpg";
	public static final int IMAGE_PICK_OK = 13423;

	public ImagePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, since both options start activities for a result.
		act = (Activity) context;
		LayoutInflater.from(act).inflate(R.layout.view_image_picker, this);
		image = (LinearLayout) findViewById(R.id.view_imagepicker_img);
		camera = (LinearLayout) findViewById(R.id.view_imagepicker_camera);

		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntentUtil.toPhotoActivity(act, 1);
			}
		});

		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 判断SD卡是否存在
				String status = Environment.getExternalStorageState();
				// The capture file needs mounted external storage. Otherwise only a toast is
				// shown.
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					try {
						File ph = new File(Environment
								.getExternalStorageDirectory()
								+ "/.Youxin");
						if (!ph.exists()) {
							ph.mkdirs();
						}
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(ph, FILENAME);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						act.startActivityForResult(intent, 2);
					} catch (ActivityNotFoundException e) {
						ToastUtil.show(act, "没有找到储存目录");
					}
				} else {
					ToastUtil.show(act, "没有储存卡");
				}
			}
		});
	}

	/**
	 * Inflates nothing and wires no listeners; only the attrs constructor builds the picker.
	 */
	public ImagePicker(Context context) {
		super(context);
	}

}
