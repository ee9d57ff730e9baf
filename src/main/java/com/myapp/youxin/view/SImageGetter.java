/*
 * Html.ImageGetter for small inline icons, each bounded to the square that ScreenUtil.translate
 * gives for 32. A source starting with "/msg/" gets a fixed placeholder bitmap. Any other source
 * is looked up as a drawable resource name in this app's package.
 */
package com.myapp.youxin.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.myapp.youxin.R;
import com.myapp.youxin.utils.ScreenUtil;

public class SImageGetter implements Html.ImageGetter {
	private Activity	activity;
	private int		size;

	public SImageGetter(Activity activity) {
		this.activity = activity;
		this.size = ScreenUtil.translate(activity, 32.0F);
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable drawable = null;
		try {
			if (source.startsWith("/msg/")) {
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_default_icon);
				drawable = new BitmapDrawable(bitmap);
				drawable.setBounds(0, 0, size, size);
			} else {
				// getIdentifier returns 0 for an unknown name, getDrawable(0) then throws, and the
				// catch turns that into null.
				int id = activity.getResources().getIdentifier(source, "drawable", activity.getPackageName());
				drawable = activity.getResources().getDrawable(id);
				drawable.setBounds(0, 0, size, size);
			}
		} catch (Exception e) {
			drawable = null;
		}
		return drawable;
	}
}
