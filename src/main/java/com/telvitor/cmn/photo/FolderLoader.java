package com.telvitor.cmn.photo;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从MediaStore读出手机中的图片，按所在文件夹分组
 */
public class FolderLoader {

	private List<ImageFolder> mImageFloders = new ArrayList<ImageFolder>();

	public List<ImageFolder> getmImageFloders() {
		return mImageFloders;
	}

	/**
	 * 在子线程中扫描，完成后给AlbumActivity的handler发一条消息
	 */
	public void loadFolder(final AlbumActivity act) {
		// Runs off the UI thread. mImageFloders is filled here, so read it only after the handler
		// message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor cursor = act.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED + " desc");
				// 按文件夹分组，保持最新图片所在文件夹在前
				Map<String, ImageFolder> folders = new LinkedHashMap<String, ImageFolder>();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						File file = new File(path);
						String dir = file.getParent();
						// A path without a parent cannot be grouped and is skipped.
						if (dir == null) {
							continue;
						}
						ImageFolder folder = folders.get(dir);
						if (folder == null) {
							folder = new ImageFolder();
							folder.setDir(dir);
							// Given the descending DATE_MODIFIED order, the first path seen is the
							// newest in its folder.
							folder.setFirstImagePath(path);
							folders.put(dir, folder);
						}
						// Only the file name is stored; the full path is dir, "/" and the name.
						folder.getImgUrls().add(file.getName());
					}
					cursor.close();
				}
				// Appends to the list rather than replacing it.
				mImageFloders.addAll(folders.values());
				// Message 0 is sent even when the query returned no cursor.
				act.handler.sendEmptyMessage(0);
			}
		}).start();
	}
}
