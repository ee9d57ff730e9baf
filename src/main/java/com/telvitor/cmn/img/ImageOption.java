package com.telvitor.cmn.img;

import android.widget.ImageView;

import com.telvitor.cmn.R;

/**
 * 显示配置属性
 */
public class ImageOption {

	/**
	 * 宽度
	 */
	private int width = 256;

	/**
	 * 高度
	 */
	private int height = 256;

	/**
	 * if not fullsize, the img can cache to memory that maxnum is 30;
	 */
	private int limipidW = 64;

	/**
	 * if not fullsize, the img can cache to memory that maxnum is 30;
	 */
	private int limipidH = 64;

	/**
	 * if true,the limited size no effect
	 */
	private boolean isFullSize = false;

	/**
	 * if true, can leave white on top or bot-bound
	 */
	private boolean isRatio = false;

	/**
	 * if true, the image is cut to a circle
	 */
	private boolean circle = false;

	/**
	 * image
	 */
	private ImageView imageView;

	/**
	 * url
	 */
	private String url;

	/**
	 * no sdcard
	 */
	private int imgNoSd = R.drawable.no_sdcard;

	/**
	 * url is null
	 */
	private int imgNull = R.drawable.image_default;

	/**
	 * net exception
	 */
	private int imgErr = R.drawable.image_err;

	/**
	 * cache path
	 */
	private String cachePath = "./cache/";

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		// Together with width, limipidW and limipidH this forms the cache key, so changing any of
		// them misses earlier entries.
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getLimipidW() {
		return limipidW;
	}

	public void setLimipidW(int limipidW) {
		this.limipidW = limipidW;
	}

	public int getLimipidH() {
		return limipidH;
	}

	public void setLimipidH(int limipidH) {
		this.limipidH = limipidH;
	}

	public boolean isFullSize() {
		return isFullSize;
	}

	public void setFullSize(boolean isFullSize) {
		this.isFullSize = isFullSize;
	}

	public boolean isRatio() {
		return isRatio;
	}

	public void setRatio(boolean isRatio) {
		this.isRatio = isRatio;
	}

	public boolean isCircle() {
		return circle;
	}

	public void setCircle(boolean circle) {
		this.circle = circle;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getImgNoSd() {
		return imgNoSd;
	}

	public void setImgNoSd(int imgNoSd) {
		this.imgNoSd = imgNoSd;
	}

	public int getImgNull() {
		return imgNull;
	}

	public void setImgNull(int imgNull) {
		this.imgNull = imgNull;
	}

	public int getImgErr() {
		return imgErr;
	}

	public void setImgErr(int imgErr) {
		this.imgErr = imgErr;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
}
