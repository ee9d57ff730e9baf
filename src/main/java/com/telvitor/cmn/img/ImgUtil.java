package com.telvitor.cmn.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片采样率与旋转
 */
public class ImgUtil {

	/**
	 * 读出流中图片的尺寸(流被读完，解码需重新打开)，算出不小于需要宽高的最大采样率
	 */
	public static int calculateInSampleSize(InputStream is, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Reads only the header: no pixels are allocated, and decodeStream returns null.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opt);
		return calculateInSampleSize(opt, reqWidth, reqHeight);
	}

	public static int calculateInSampleSize(String path, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		return calculateInSampleSize(opt, reqWidth, reqHeight);
	}

	private static int calculateInSampleSize(BitmapFactory.Options opt,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles while the halved image still covers the request on both sides. 1000x800 for
		// 200x200 gives 4 (250x200), because 8 would give 125x100. An unreadable image leaves
		// outWidth at -1 and gives 1.
		while (opt.outWidth / (inSampleSize * 2) >= reqWidth
				&& opt.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 按照片EXIF中的方向把图片转正
	 */
	public static Bitmap getRoate(String path, Bitmap bitmap) {
		int degree = 0;
		// Unreadable EXIF and any orientation other than 90, 180 or 270 keep degree 0.
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
		}
		// Without rotation the same bitmap is returned; otherwise a new rotated copy is made.
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
