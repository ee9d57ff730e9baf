/*
 * Derives upload names for a local file. The extension is whatever follows the last dot, and the
 * file name is a random UUID without hyphens plus that extension. The date is today as yyyy/MM/dd.
 * These three parts form the server path /image/module/date/name.
 */
package com.telvitor.cmn.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class FileURL {
	public static final String THEME="theme";
	public static final String AVATOR="avator";
	public static final String MSG="msg";
	
	private String mudule;
	private String ext;
	private String fileName;
	private String filePath;
	private String url;
	/**
	 * The field initialiser runs before the constructor body, which then swaps the hyphens in this
	 * date for slashes.
	 */
	private String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * @param mudule
	 *            主题：theme；头像：avator；聊天：msg
	 * @param filePath
	 *            本地文件路径
	 */
	public FileURL(String mudule, String filePath) {
		this.filePath = filePath;
		this.mudule = mudule;

		this.ext = getExt(filePath);

		this.fileName = UUID.randomUUID().toString();
		this.fileName=this.fileName.replace("-", "")+"."+this.ext;
		
		this.date=this.date.replace("-", "/");
		this.url="/image/"+mudule+"/"+date+"/"+fileName;
	}

	public String getExt() {
		return ext;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getUrl() {
		return url;
	}

	public String getDate() {
		return date;
	}

	public String getMudule() {
		return mudule;
	}


	
	private static String getExt(String filePath){
		// With no dot, the index is -1, so the whole path becomes the extension; "dir/a.jpg" gives
		// "jpg".
		int index = filePath.lastIndexOf(".");
		String ext=filePath.substring(index+1);
		
		return ext;
	}
}
