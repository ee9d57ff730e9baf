package com.telvitor.cmn.img;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.telvitor.cmn.utils.NzhUtil;
import com.telvitor.cmn.utils.ScreenUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteFactory {
	/**
	 * Decode target for getOriginalBitmap: 720 wide and 1080 * 4 / 3 = 1440 high, used only to
	 * choose a sample size.
	 */
	private static final int WIDTH = 720;
	private static final int HEIGHT = 1080 * 4 / 3;

	/**
	 * build a bitmap, which width and height are the width and height of the
	 * current device's screen, from a resource.
	 * 
	 * @param context
	 * @param res
	 * @return
	 */
	public static Bitmap getBitmapByRes(Activity context, int res) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap sou = BitmapFactory.decodeResource(context.getResources(), res,
				options);
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(sou, ScreenUtil.getWip(context),
				ScreenUtil.getHip(context));
		// extractThumbnail may hand back its input unchanged; then it is not recycled.
		if (sou != thumbnail) {
			sou.recycle();
		}
		return thumbnail;
	}

	/**
	 * buid a bytes;which width and height is 256;the thumbnail extract from the
	 * sou bitmap.
	 * 
	 * @param path
	 * @return
	 */
	public static byte[] getAvatorByte(String path) {
		// build a original bitmap.
		Bitmap sourceBitmap = getOriginalBitmap(path);
		if (sourceBitmap == null) {
			return null;
		}
		// scale to small.
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, 256, 256);
		// extractThumbnail may hand back its input unchanged; recycling it in that case would also
		// recycle the bitmap about to be returned.
		if (sourceBitmap != bitmap) {
			sourceBitmap.recycle();
		}
		// to bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90; the Bitmap overload below uses 80. Closing a ByteArrayOutputStream
		// has no effect, so toByteArray still works after close.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	@Deprecated
	public static byte[] getAvatorByte(Bitmap bitmap) {
		// The caller's bitmap is neither recycled nor checked against the thumbnail here.
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 256, 256);
		// to bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * build a 128's thumbnail of bitmap by a source bitmap.
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap getBreviaryBitmap(String path) {
		return getBreviaryBitmap(path, 128, 128);
	}

	public static Bitmap getBreviaryBitmap(String path, int width, int height) {
		// build a original bitmap.
		Bitmap sourceBitmap = getOriginalBitmap(path);
		// scale to small.
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(sourceBitmap,
				width, height);
		if (sourceBitmap != thumbnail) {
			sourceBitmap.recycle();
		}
		return thumbnail;
	}

	/**
	 * 传入一个本地路径（比如说用照片的路径），剪切成128头像，然后圆掉
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap getAvatorBitmap(String path) {
		Bitmap sourceBitmap = getBreviaryBitmap(path);
		Bitmap bitmap = NzhUtil.toCircleBitmap(sourceBitmap);
		if (sourceBitmap != bitmap) {
			sourceBitmap.recycle();
		}
		return bitmap;
	}

	/**
	 * build a bytes of the original bitmap of a file.
	 * 
	 * @param path
	 * @return
	 */
	public static byte[] getOriginalByte(String path) {
		// Null from a failed decode is passed straight back to the caller, as in getAvatorByte.
		Bitmap bitmap = getOriginalBitmap(path);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		try {
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	/**
	 * a file's path ;return a bytes.
	 * 
	 * @param path
	 * @return
	 */
	public static byte[] getByte(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// On any read failure the exception is swallowed and whatever bytes were read so far
			// are returned, possibly an empty array.
			InputStream in = new FileInputStream(new File(path));
			byte[] buffer = new byte[1024 * 10];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * get a bitmap of a file, sampled down to about WIDTH x HEIGHT and passed
	 * through ImgUtil.getRoate; null on failure.
	 * 
	 * @return
	 */
	public static Bitmap getOriginalBitmap(String path) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Sample size is worked out from the file at path before it is opened for decoding
			// here.
			opt.inSampleSize = ImgUtil.calculateInSampleSize(path, WIDTH,
					HEIGHT);
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = new FileInputStream(new File(path));
			Bitmap sourceBitmap = BitmapFactory.decodeStream(is, null, opt);
			Bitmap roateBitmap = ImgUtil.getRoate(path, sourceBitmap);
			is.close();
			return roateBitmap;
		} catch (Exception e) {
		}
		return null;
	}
}
