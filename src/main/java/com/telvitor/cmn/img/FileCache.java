/*
 * Stores and reads cached bitmaps on external storage under getSDPath()/path. Each file is named
 * after the url's last path segment, with a 0_ prefix for sized images and 1_ for full-size ones.
 * Reads decode with BitmapFactory and return null when the file is missing or decoding throws.
 * Writes compress to PNG only when at least 10 MB is free, and saving a full-size image removes
 * the matching 0_ file. downLoad copies a cached image out to a download_pic folder.
 */
package com.telvitor.cmn.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.alibaba.fastjson.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能： 缓存文件，仅支持sd卡 逻辑：0_开头的是小图，1_开头的是原大图
 * 
 */
public class FileCache {
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	private static final int MB = 1024 * 1024;

	/**
	 * 加载原大图
	 * 
	 * @param path
	 * @param url
	 * @return
	 */
	public static Bitmap loadFullSize(String path, String url) {
		Bitmap bitmap = null;
		InputStream is = null;
		String fileName = url;
		// Everything after the last slash becomes the file name. A url with no slash gives
		// lastIndexOf -1, so pos is 0 and the whole url is used.
		int pos = fileName.lastIndexOf("/") + 1;
		fileName = fileName.substring(pos, fileName.length());
		fileName = "1_" + fileName;
		String rootPath = getDirectory(path);
		File f = new File(rootPath + "/" + fileName);
		try {
			if (!f.exists()) {
				return null;
			}
			is = new FileInputStream(f);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			return BitmapFactory.decodeStream(is, null, opt);
		} catch (java.lang.OutOfMemoryError e) {
			// bitmap is still null here, so after an OutOfMemoryError a collection and
			// finalization are requested and null is returned.
			System.gc();
			System.runFinalization();
		} catch (Exception ex) {
		} finally {
			IOUtils.close(is);
		}
		return bitmap;
	}

	/**
	 * 加载指定大小的图片
	 * 
	 * @param path
	 * @param url
	 * @param needWidth
	 * @param needHeight
	 * @return
	 */
	public static Bitmap loadBySize(String path, String url, int needWidth,
			int needHeight) {
		Bitmap bitmap = null;
		String fileName = url;
		InputStream is = null;
		try {
			int pos = fileName.lastIndexOf("/") + 1;
			fileName = fileName.substring(pos, fileName.length());
			fileName = "0_" + fileName;
			String rootPath = getDirectory(path);
			File f = new File(rootPath + "/" + fileName);
			// Falls back to the full-size 1_ file when no 0_ file exists. A full-size save deletes
			// the 0_ file, so sized requests are then served from the 1_ file.
			if (!f.exists()) {
				fileName = url;
				int pos2 = fileName.lastIndexOf("/") + 1;
				fileName = fileName.substring(pos2, fileName.length());
				fileName = "1_" + fileName;
				f = new File(rootPath + "/" + fileName);
			}
			if (!f.exists()) {
				return null;
			}
			is = new FileInputStream(f);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = ImgUtil.calculateInSampleSize(is, needWidth,
					needHeight);
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			// 计算采样率用过的流不能再解码，重新打开
			IOUtils.close(is);
			is = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} catch (java.lang.OutOfMemoryError e) {
			System.gc();
			System.runFinalization();
		} catch (Exception ex) {
		} finally {
			IOUtils.close(is);
		}
		return bitmap;
	}

	/**
	 * 保存
	 * 
	 * @param path
	 * @param bitmap
	 * @param url
	 * @param isFullSize
	 */
	public static void save(String path, Bitmap bitmap, String url,
			boolean isFullSize) {
		saveBitmap(path, bitmap, url, isFullSize);
		// The 0_ file is deleted even when saveBitmap wrote nothing for lack of space.
		if (isFullSize) {// 全屏时删除小图
			deleteBitmap(path, url);
		}
	}

	/**
	 * 删除小图
	 * 
	 * @param path
	 * @param url
	 */
	private static void deleteBitmap(String path, String url) {
		String rootPath = getDirectory(path);
		String filePath = rootPath;
		String fileName = translateName(url, false);
		File file = new File(filePath, fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/*******************************************************************************************
	 * 保存一个图片到文件系统
	 * 
	 * @param path
	 * @param bitmap
	 * @param url
	 * @param isFullSize是否为原大图
	 */
	private static void saveBitmap(String path, Bitmap bitmap, String url,
			boolean isFullSize) {
		if (bitmap == null) // 空的无法保存
			return;
		// 检查剩余空间是否可用
		if (FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) {
			String rootPath = getDirectory(path);
			String fileName = translateName(url, isFullSize);
			OutputStream outStream = null;
			File dir = new File(rootPath);
			if (!dir.exists()) {
				try {
					dir.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				File file = new File(rootPath + "/" + fileName);
				// createNewFile leaves an existing file alone, and the FileOutputStream then
				// truncates it, so a repeated save overwrites the earlier image.
				file.createNewFile();
				outStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
			} catch (FileNotFoundException e) {
				Log.w("ImageFileCache", "FileNotFoundException");
			} catch (IOException e) {
				Log.d("error", e.getMessage());
			} finally {
				IOUtils.close(outStream);
			}
		}
	}

	/**
	 * Copies the raw bytes of a local file into the cache under the url's 1_ name, without
	 * decoding. If reading fails, ByteFactory.getByte returns an empty or partial array and that
	 * is what gets written.
	 */
	public static void savaLocalBitmap(String path, String localUrl, String url) {
		byte[] bytes = ByteFactory.getByte(localUrl);
		try {
			File file2 = new File(getDirectory(path) + "/");
			if (!file2.exists()) {
				file2.mkdirs();
			}
			String fileName = translateName(url, true);
			file2 = new File(file2, fileName);
			FileOutputStream fos = new FileOutputStream(file2);
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计算sdcard上的剩余空间
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Available blocks times block size, divided by 1,048,576. For 5,000 free blocks of 4,096
		// bytes this gives 19.53 MB, which the cast truncates to 19.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * 获取目录
	 * 
	 * @param path
	 * @return
	 */
	public static String getDirectory(String path) {
		// With no mounted card getSDPath gives an empty string, so the directory becomes "/"
		// followed by path.
		String rootPath = getSDPath() + "/" + path;
		return rootPath;
	}

	/**
	 * 获取SD卡路径
	 * 
	 * @return
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		// Returns an empty string, not null, when storage is not mounted. CacheProcessor compares
		// against "" to detect a missing card.
		return sdDir != null ? sdDir.toString() : "";
	}

	/**
	 * 转换文件名字
	 * 
	 * @param url
	 * @param isFullSize
	 *            小图是0开头的，大图是１开头的
	 * @return
	 */
	private static String translateName(String url, boolean isFullSize) {
		// isFullSize picks the prefix. translateName("a/b/c.jpg", false) gives "0_c.jpg", and true
		// gives "1_c.jpg".
		int pos = url.lastIndexOf("/") + 1;
		String fileName = url.substring(pos, url.length());
		if (isFullSize) {
			fileName = "1_" + fileName;
		} else {
			fileName = "0_" + fileName;
		}
		return fileName;
	}

	/**
	 * 本地下载,优先下高清图
	 * 
	 * @param path
	 * @param url
	 * @return
	 */
	public static String downLoad(String path, String url) throws Exception {
		String str = "保存失败";
		// The full-size file is tried first. loadBySize with 512x512 then tries the 0_ file, and
		// failing that the 1_ file again.
		Bitmap bitmap = loadFullSize(path, url);
		if (bitmap == null) {
			bitmap = loadBySize(path, url, 512, 512);
		}
		if (bitmap == null) {
			return str + ",empty";
		}
		String dir = FileCache.getSDPath() + "/download_pic";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		int pos = url.lastIndexOf("/") + 1;
		// Dashes are removed from the name, so "c-1.jpg" is saved as "c1.jpg". The image is
		// re-encoded as PNG whatever its extension, and an existing file with that name is
		// overwritten.
		String fileName = url.substring(pos, url.length()).replace("-", "");
		file = new File(dir, fileName);
		FileOutputStream fos = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.flush();
		fos.close();
		return "图片已保存在" + dir + "目录下";
	}
}
