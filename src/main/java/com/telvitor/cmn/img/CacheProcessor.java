/*
 * Decides where an image comes from and shows each stage through the ImageDisplayer: the null
 * image first, then memory, then the SD-card file, then a remote fetch. The fetched result comes
 * back through disposeFromNet to be shown and cached. Settings are copied from the ImageOption at
 * construction; the option itself is still read for memory lookups and its ImageView.
 */
package com.telvitor.cmn.img;

import android.graphics.Bitmap;

import com.telvitor.cmn.utils.NzhUtil;

/**
 * 主要处理方式： 优先显示。
 * 
 * 第一步： 先显示空值图，url为空则结束
 * 
 * 第二步： 判断内存中有没有缓存，有，显示
 * 
 * 第三步：判断有没有sd卡，没有，显示出sd卡错误的图片
 * 
 * 第四步：判断文件夹中有没有相应的文件，存在则显示sd中的，否则进行远程下载
 */
public class CacheProcessor {

	private String cachePath;
	public static final int FROM_MEMORY = 0;
	public static final int FROM_FILE = 0;
	public static final int FROM_NET = 0;
	private int limipidW = 64;
	private int limipidH = 64;
	private String url;
	private boolean isFullSize;
	private ImageDisplayer displayer;
	private ImageOption option;

	public CacheProcessor(ImageOption option, ImageDisplayer displayer) {
		this.option = option;
		this.cachePath = option.getCachePath();
		this.limipidW = option.getLimipidW();
		this.limipidH = option.getLimipidH();
		this.url = option.getUrl();
		this.isFullSize = option.isFullSize();
		this.displayer = displayer;
	}

	public void process() {
		if (isFullSize) {// 全屏图片单独处理
			processFullSize();
		} else {
			processDefine();
		}
	}

	/**
	 * 处理普通图片
	 */
	private void processDefine() {
		// The null-value image is shown before any lookup. For a url that NzhUtil.checkObj
		// rejects, that image stays.
		display(2, null);
		if (!NzhUtil.checkObj(url)) {// 空值直接显示空值图
			return;
		}
		// 内存缓存
		Bitmap bitmap = MemoryChache.load(url, option);
		if (bitmap != null) {
			display(bitmap);
			return;
		}
		// 检查有没有SD卡，若没有直接显示无SD卡图片,end
		if (FileCache.getSDPath().equals("")) {
			display(1, null);
			return;
		}
		// 判断历史sd中有没有图片
		bitmap = FileCache.loadBySize(cachePath, url, limipidW, limipidH);
		// 用好的缓存
		if (checkSize(bitmap)) {
			display(bitmap);
			return;
		}
		if (bitmap != null) {
			// 显示历史sd中的试样
			display(bitmap);
			return;
		}
		// 远程加载
		int hashCode = option.getImageView().hashCode();
		// This is reached only when neither memory nor either file-cache entry gave a bitmap.
		RomoteResource.getInstance(this, hashCode).load();
	}

	private void processFullSize() {
		display(2, null);
		if (!NzhUtil.checkObj(url)) {// 空值直接显示空值图
			return;
		}
		// 判断有没有原大图片缓存
		Bitmap bitmap = FileCache.loadFullSize(cachePath, url);
		// In full-size mode a cached original is shown at once, but a remote load still follows.
		if (bitmap != null) {
			display(bitmap);
			// 远程加载
			int hashCode = option.getImageView().hashCode();
			RomoteResource.getInstance(this, hashCode).load();
			return;
		}
		// 内存缓存
		bitmap = MemoryChache.load(url, option);

		// Unlike the normal path, the memory result is used only when the SD card is present. With
		// no card the no-SD image is shown instead.
		if (FileCache.getSDPath().equals("")) {// 检查有没有SD卡，若没有直接显示无SD卡图片,end
			display(1, null);
			return;
		}

		// 判断历史sd中有没有图片
		if (bitmap == null) {
			bitmap = FileCache.loadBySize(cachePath, url, limipidW, limipidH);
		}
		// 显示历史sd中的试样
		if (bitmap != null) {
			// Any bitmap found in memory or the small file is shown as a preview. The remote load
			// below runs in every case.
			display(bitmap);
		}

		// 远程加载
		int hashCode = option.getImageView().hashCode();
		RomoteResource.getInstance(this, hashCode).load();
	}

	private void display(Bitmap bitmap) {
		display(0, bitmap);
	}

	/**
	 * 显示图片
	 * 
	 * @param fromType
	 *            0:图片 1:无SD卡 2:空值 3:加载失败
	 * @param bitmap
	 */
	private void display(int fromType, Bitmap bitmap) {
		if (fromType == 0) {
			displayer.display(bitmap);
		} else if (fromType == 1) {
			displayer.displayNoSd();
		} else if (fromType == 2) {
			displayer.displayNull();
		} else if (fromType == 3) {
			displayer.displayErr();
		}
	}

	/**
	 * 处理远程加载的图片，显示并保存到sd卡
	 * 
	 * @param bitmap
	 */
	public void disposeFromNet(Bitmap bitmap) {
		// A null bitmap shows the error image (type 3) and nothing is saved. Otherwise the bitmap
		// is shown and saved as a 1_ file in full-size mode, or a 0_ file otherwise.
		if (bitmap == null) {
			display(3, null);
		} else {
			display(bitmap);
			FileCache.save(cachePath, bitmap, url, isFullSize);
		}

	}

	/**
	 * 检查图片是否符合要求
	 * 
	 * @param bitmap
	 * @return
	 */
	private boolean checkSize(Bitmap bitmap) {
		// A bitmap fails only when both sides are under the limits. With 64x64 limits, 50x100
		// passes because its height reaches 64, while 50x60 fails.
		if (bitmap == null
				|| (bitmap.getWidth() < limipidW && bitmap.getHeight() < limipidH)) {
			return false;
		}
		return true;
	}

	public int getLimipidW() {
		return limipidW;
	}

	public int getLimipidH() {
		return limipidH;
	}

	public String getUrl() {
		return url;
	}

	public boolean isFullSize() {
		return isFullSize;
	}

}
