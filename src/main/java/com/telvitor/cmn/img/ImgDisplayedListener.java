/*
 * Callback the displayer runs after setting an image or placeholder.
 */
package com.telvitor.cmn.img;

/**
 * 图片显示完成回调
 */
public interface ImgDisplayedListener {
	public void finished();
}
