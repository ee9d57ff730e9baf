/*
 * Installs the shared head_common title bar on an activity and wires its back control to finish
 * the activity. setTheme and setImgTheme each do the whole setup in a fixed order. They request
 * the custom-title feature, set the content view, then apply the title layout. Each returns the
 * header control that the caller may configure. setTitle and setBack only look up views, so they
 * assume the header or the given view is already in the layout.
 */
package com.telvitor.cmn.utils;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.cmn.R;

public class ThemeUtil {

	public static TextView setTheme(final Activity act, int res, String title) {
		return setTheme(act, res, title, true);
	}

	public static ImageView setImgTheme(final Activity act, int res,
			String title) {
		return setImgTheme(act, res, title, true);
	}

	/**
	 * 扩展Actionbar
	 * 
	 * @param act
	 * @param res
	 * @param title
	 * @return
	 */
	public static TextView setTheme(final Activity act, int res, String title,
			boolean isBack) {
		// Android requires window features to be requested before setContentView, and
		// setFeatureInt only works after the content is set, so these three calls must stay in
		// this order.
		act.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		act.setContentView(res);

		act.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.head_common);

		TextView et_title = (TextView) act.findViewById(R.id.head_common_title);
		et_title.setText(title);
		TextView et_btn = (TextView) act.findViewById(R.id.head_common_btn);
		// The text button starts hidden and is returned, so the caller decides whether to show it
		// and what it does.
		et_btn.setVisibility(View.GONE);

		TextView et_back = (TextView) act.findViewById(R.id.head_common_back);
		if (!isBack) {
			et_back.setVisibility(View.GONE);
		}
		// The click listener is attached even when the back view is hidden, so making it visible
		// later works without more wiring.
		et_back.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				act.finish();
			}
		});

		return et_btn;
	}

	public static ImageView setImgTheme(final Activity act, int res,
			String title, boolean isBack) {
		act.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		act.setContentView(res);

		act.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.head_common);

		TextView et_title = (TextView) act.findViewById(R.id.head_common_title);
		et_title.setText(title);
		TextView et_btn = (TextView) act.findViewById(R.id.head_common_btn);
		et_btn.setVisibility(View.GONE);
		ImageView iv_btn = (ImageView) act.findViewById(R.id.head_common_iv);
		// This variant shows the image button instead of the text button and returns it for the
		// caller to configure.
		iv_btn.setVisibility(View.VISIBLE);

		TextView et_back = (TextView) act.findViewById(R.id.head_common_back);
		if (!isBack) {
			et_back.setVisibility(View.GONE);
		}
		et_back.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				act.finish();
			}
		});

		return iv_btn;
	}

	public static void setTitle(final Activity act, String title) {
		// head_common_title exists only once setTheme or setImgTheme has installed the header;
		// otherwise findViewById returns null.
		TextView et_title = (TextView) act.findViewById(R.id.head_common_title);
		et_title.setText(title);
	}

	public static void setBack(TextView tv, final Activity act) {
		tv.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				act.finish();
			}
		});
	}

	public static void setBack(int resId, final Activity act) {
		TextView tv = (TextView) act.findViewById(resId);
		setBack(tv, act);
	}

}
