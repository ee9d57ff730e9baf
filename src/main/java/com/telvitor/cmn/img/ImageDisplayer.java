/*
 * Sets a bitmap on the ImageView held by the option, scaling it to the option's width and height
 * first unless its width already matches. display takes a fetched bitmap. displayNull, displayErr
 * and displayNoSd decode a drawable, resize it and cache it per option size. resize either scales
 * to fit (getScale) or crops (createUnRatio), then optionally makes the image round. Each path
 * ends with notyfyFinish, which calls the listener only if one was set.
 */
package com.telvitor.cmn.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import com.telvitor.cmn.utils.NzhUtil;

/**
 * 载入图片结束后显示图片
 */
public class ImageDisplayer {
	private Context context;
	private ImageOption option;

	private ImgDisplayedListener listener;

	private static final String IMG_NOSD = "img_nosd";
	private static final String IMG_NULL = "img_null";
	private static final String IMG_ERR = "img_err";

	public ImageDisplayer(Context context, ImageOption option) {
		this.context = context;
		this.option = option;
	}

	/**
	 * 显示图片
	 * 
	 * @param bitmap
	 */
	public void display(Bitmap bitmap) {
		// Only the width is compared; a bitmap with a matching width is shown as is and not stored
		// in the memory cache.
		if (bitmap.getWidth() == option.getWidth()) {// 全尺寸直接显示
			option.getImageView().setImageBitmap(bitmap);
			notyfyFinish();
		} else {// 非全尺寸 需要剪切或重新设置大小

			Bitmap b = resize(bitmap);
			// Full-size images skip the memory cache; other images are stored under the URL joined
			// with the option's four size numbers.
			if (!option.isFullSize()) {
				MemoryChache.save(option.getUrl(), option, b);
			}
			option.getImageView().setImageBitmap(b);
			notyfyFinish();
		}
	}

	/**
	 * 重置图大小
	 * 
	 * @param bitmap
	 * @return
	 */
	public Bitmap resize(Bitmap bitmap) {
		Bitmap b = null;
		if (option.isRatio()) {// 按比例缩放
			b = createRatio(bitmap);
		} else {// 非等比例缩放
			b = createUnRatio(bitmap);
		}
		if (option.isCircle()) {// 圆形
			b = NzhUtil.toCircleBitmap(b);
		}

		return b;
	}

	/**
	 * 按比例缩放
	 * 
	 * @param bitmap
	 * @return
	 */
	public Bitmap createRatio(Bitmap bitmap) {

		float scale = getScale(bitmap);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return image;
	}

	/**
	 * 不按比例缩放 如果宽度超过一定值,则缩放到该值
	 * 
	 * @param bitmap
	 * @return
	 */
	public Bitmap createUnRatio(Bitmap bitmap) {
		int width = option.getWidth();
		int height = option.getHeight();
		Bitmap image = null;
		// Above 500 pixels wide, the crop is made at width 500 and then scaled back up: for width
		// 1000 and height 600 it crops to 500x300, then scales by 2 to 1000x600.
		if (width > 500.0F) {
			float w = 500.0F;
			float h = (500.0F / width) * height;
			Bitmap temp = ThumbnailUtils.extractThumbnail(bitmap, (int) w,
					(int) h);
			Matrix matrix = new Matrix();
			matrix.postScale(width / 500.0F, width / 500.0F);
			image = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
					temp.getHeight(), matrix, true);
		} else {
			image = ThumbnailUtils.extractThumbnail(bitmap, width, height);
		}
		return image;
	}

	/**
	 * 无图
	 */
	public void displayNull() {
		// The resized drawable is decoded only when there is no cached copy for this key and
		// option size.
		Bitmap b = MemoryChache.load(IMG_NULL, option);
		if (b == null) {
			b = BitmapFactory.decodeResource(context.getResources(),
					option.getImgNull());
			b = resize(b);
		}
		MemoryChache.save(IMG_NULL, option, b);
		option.getImageView().setImageBitmap(b);
		notyfyFinish();
	}

	/**
	 * 访问失败或超时
	 */
	public void displayErr() {
		Bitmap b = MemoryChache.load(IMG_ERR, option);
		if (b == null) {
			b = BitmapFactory.decodeResource(context.getResources(),
					option.getImgErr());
			b = resize(b);
		}
		MemoryChache.save(IMG_ERR, option, b);
		option.getImageView().setImageBitmap(b);
		notyfyFinish();
	}

	/**
	 * 没SD卡
	 */
	public void displayNoSd() {
		Bitmap b = MemoryChache.load(IMG_NOSD, option);
		if (b == null) {
			b = BitmapFactory.decodeResource(context.getResources(),
					option.getImgNoSd());
			b = resize(b);
		}
		MemoryChache.save(IMG_NOSD, option, b);
		option.getImageView().setImageBitmap(b);
		notyfyFinish();
	}

	/**
	 * 获取图的缩放比例
	 * 
	 * @return
	 */
	public float getScale(Bitmap bitmap) {
		int width = option.getWidth();
		int height = option.getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();

		float width1 = width;
		// Fits inside the target box: for a 256x256 target and a 512x1024 bitmap, h1 is 512, which
		// is over 256, so width1 becomes 128 and the scale is 0.25, giving 128x256.
		float h1 = (width * h) / w;
		if (h1 > height) {
			width1 = w * (height / h);
		}
		return width1 / w;
	}

	public void notyfyFinish() {
		if (listener != null) {
			listener.finished();
		}
	}

	public void setListener(ImgDisplayedListener listener) {
		this.listener = listener;
	}
}
