/*
 * Image loader bound to HostUtil's image host and the .Youxin cache path; with gives a fresh
 * loader on each call, and loadAvator chains its options for round avatar images.
 */
package com.myapp.youxin.action;

import android.app.Activity;
import android.widget.ImageView;

import com.myapp.youxin.R;
import com.telvitor.cmn.img.BaseImgLoader;

public class ImgLoader extends BaseImgLoader {	
	public static final String CACHE_PATH = ".Youxin";
	
	protected ImgLoader(Activity context) {
		super(context);
	}

	@Override
	protected String getPath() {
		return HostUtil.getImageHost();
	}
	
	
	public static BaseImgLoader with(Activity context) {
		return new ImgLoader(context);
	}
	
	/**
	 * Draws a 72x72 circle; resId serves as both the error image and the null-url image, while the
	 * noSdImg slot gets the no_sdcard drawable.
	 */
	public static void loadAvator(Activity context,ImageView iv, Object url, int resId) {		
		with(context).circle()
				.errImg(resId).noSdImg(R.drawable.no_sdcard).nullImg(resId)
				.limpid(50, 50).size(72,72).load(iv, url);	
	}
	
	/**
	 * Falls back to the default avator drawable.
	 */
	public static void loadAvator(Activity context,ImageView iv, Object url){
		loadAvator(context, iv, url, R.drawable.avator);
	}


	@Override
	protected String getCachePath() {
		return CACHE_PATH;
	}
	

}
