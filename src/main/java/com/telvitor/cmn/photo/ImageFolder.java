package com.telvitor.cmn.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个含图片的文件夹：路径、第一张图片和其中图片的文件名
 */
public class ImageFolder {

	private String dir;

	private String firstImagePath;

	private List<String> imgUrls = new ArrayList<String>();

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	/**
	 * 文件夹名，即路径的最后一段
	 */
	public String getName() {
		// "/sdcard/DCIM/Camera" gives "Camera". A dir without "/" is returned whole.
		return dir.substring(dir.lastIndexOf("/") + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	/**
	 * 文件名列表，与dir拼成完整路径
	 */
	public List<String> getImgUrls() {
		// The live list; FolderLoader adds names to it directly.
		return imgUrls;
	}

	public int getCount() {
		return imgUrls.size();
	}
}
