/*
 * Html.ImageGetter that turns each source into a URL on HostUtil's image host and loads it as a
 * drawable of fixed width. That width is ScreenUtil.translate of 128. The memory cache is tried
 * first, then the ".Youxin" file cache. A hit is saved back to memory under the same key and
 * option. Without a bitmap the default_msg_image resource is shown as a square, and any exception
 * yields null.
 */
package com.myapp.youxin.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.myapp.youxin.R;
import com.myapp.youxin.action.HostUtil;
import com.myapp.youxin.utils.ScreenUtil;
import com.telvitor.cmn.img.FileCache;
import com.telvitor.cmn.img.ImageOption;
import com.telvitor.cmn.img.MemoryChache;

public class MessageImageGetter implements Html.ImageGetter {
	private Activity	activity;
	private String	path	= HostUtil.getImageHost();
	private int		size;

	public MessageImageGetter(Activity activity) {
		this.activity = activity;
		this.size = ScreenUtil.translate(activity, 128.0F);
	}

	@Override
	public Drawable getDrawable(String source) {
		BitmapDrawable drawable = null;
		try {
			ImageOption option = new ImageOption();
			option.setWidth(size);
			option.setHeight(size);
			option.setLimipidH(100);
			option.setLimipidW(100);
			Bitmap bitmap = MemoryChache.load(path + source, option);
			if (bitmap == null)
				bitmap = FileCache.loadBySize(".Youxin", path + source, size, size);
			if (bitmap == null)
				bitmap = FileCache.loadBySize(".Youxin", path + source, size, size);
			if (bitmap != null) {
				// Saving with the lookup's own key and option lets later calls for this source hit
				// the memory cache.
				MemoryChache.save(path + source, option, bitmap);
				drawable = new BitmapDrawable(activity.getResources(), bitmap);
				float bw = bitmap.getWidth();
				float bh = bitmap.getHeight();
				// Height keeps the bitmap's aspect ratio at width size: size 256 with a 400x300
				// bitmap gives h = 256*300/400 = 192.
				int h = (int) (size * bh / bw);
				drawable.setBounds(0, 0, size, h);
			} else {
				Bitmap defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_msg_image);
				drawable = new BitmapDrawable(activity.getResources(), defaultBitmap);
				drawable.setBounds(0, 0, size, size);
			}
		} catch (Exception e) {
			// Failures return null instead of throwing into the Html parser.
			drawable = null;
		}
		return drawable;
	}
}
