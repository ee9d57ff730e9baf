/*
 * Builds image requests for an ImageView. Subclasses supply a URL prefix and a cache folder, and
 * chained setters record display choices on one ImageOption. load joins the prefix with the given
 * url, hands the option to a new ImageDisplayer and CacheProcessor, and starts processing. The
 * option is created once per loader and never reset, so settings from earlier chained calls stay
 * in force for later loads on the same loader.
 */
package com.telvitor.cmn.img;

import android.app.Activity;
import android.widget.ImageView;

import com.telvitor.cmn.utils.NzhUtil;
import com.telvitor.cmn.utils.ScreenUtil;

public abstract class BaseImgLoader {

	private Activity context;
	private ImgDisplayedListener listener;
	protected ImageOption option;

	protected BaseImgLoader(Activity context) {
		this.context = context;
		this.option = new ImageOption();
	}

	protected abstract String getPath();

	protected abstract String getCachePath();

	/**
	 * url is appended to getPath() by string concatenation, so a null url turns into the text
	 * "null". The listener in place at this moment is the one given to the displayer.
	 */
	public void load(ImageView iv, Object url) {
		String path = getPath() + url;
		option.setImageView(iv);
		option.setUrl(NzhUtil.toString(path));
		option.setCachePath(getCachePath());
		ImageDisplayer displayer = new ImageDisplayer(context, option);
		displayer.setListener(listener);
		CacheProcessor processor = new CacheProcessor(option, displayer);
		processor.process();
	}

	/** 宽度自适应 */
	public BaseImgLoader ratio() {
		this.option.setRatio(true);
		return this;
	}

	/** 带圈图片，圆头像等 */
	public BaseImgLoader circle() {
		this.option.setCircle(true);
		return this;
	}

	/** 设置sd缓存图片的参考宽高 */
	public BaseImgLoader limpid(int width, int height) {
		this.option.setLimipidH(height);
		this.option.setLimipidW(width);
		return this;
	}

	/** 设置ImageView宽高 */
	public BaseImgLoader size(int width, int height) {
		this.option.setWidth(width);
		this.option.setHeight(height);
		return this;
	}

	/** 显示全屏图片 */
	public BaseImgLoader fullScreen() {
		this.option.setFullSize(true);
		this.option.setHeight(ScreenUtil.getHip(context));
		this.option.setWidth(ScreenUtil.getWip(context));
		return this;
	}

	/** 显示宽度为全屏的图片，高度自定义 */
	public BaseImgLoader fullWidthScreen(int height) {
		this.option.setHeight(height);
		this.option.setWidth(ScreenUtil.getWip(context));
		return this;
	}

	/** 没有sd卡的图片 */
	public BaseImgLoader noSdImg(int resId) {
		this.option.setImgNoSd(resId);
		return this;
	}

	/** 空值的默认图片 */
	public BaseImgLoader nullImg(int resId) {
		this.option.setImgNull(resId);
		return this;
	}

	/** 图片下载失败的默认图片 */
	public BaseImgLoader errImg(int resId) {
		this.option.setImgErr(resId);
		return this;
	}

	public BaseImgLoader setListener(ImgDisplayedListener listener) {
		this.listener = listener;
		return this;
	}

}
