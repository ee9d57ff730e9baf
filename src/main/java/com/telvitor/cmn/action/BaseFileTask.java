/*
 * Uploads a local image, described by a FileURL, as multipart field "file1" to an image host that
 * the subclass supplies. upLoad reads gif files through ByteFactory.getByte and other files
 * through getOriginalByte, while upLoadAvator uses getAvatorByte. If the read returns null, a
 * toast is shown and nothing is posted. Every instance shares one static client.
 */
package com.telvitor.cmn.action;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telvitor.cmn.bean.FileURL;
import com.telvitor.cmn.img.ByteFactory;
import com.telvitor.cmn.utils.ToastUtil;

import java.io.ByteArrayInputStream;

public abstract class BaseFileTask {
	private Context context;
	private FileURL fileUrl;
	protected static AsyncHttpClient client = new AsyncHttpClient();

	public BaseFileTask(Context context, FileURL fileUrl) {
		super();
		this.context = context;
		this.fileUrl = fileUrl;
	}
	
	

	/**
	 * Leaves context and fileUrl null; both upload methods read fileUrl, which only the
	 * two-argument constructor sets.
	 */
	public BaseFileTask() {
	}



	protected abstract String getImageHost();

	public void upLoad() {
		String ext = fileUrl.getExt();
		byte[] buf = null;
		// The comparison is case-sensitive, so an extension of "GIF" takes the getOriginalByte
		// branch.
		if ("gif".equals(ext)) {
			buf = ByteFactory.getByte(fileUrl.getFilePath());
		} else {
			buf = ByteFactory.getOriginalByte(fileUrl.getFilePath());
		}
		if (buf == null) {
			ToastUtil.show(context, "图片读取失败!");
		} else {
			post(buf);
		}

	}

	public void upLoadAvator() {
		String filePath = fileUrl.getFilePath();
		byte[] buf = ByteFactory.getAvatorByte(filePath);
		if (buf == null) {
			ToastUtil.show(context, "图片读取失败!");
		} else {
			post(buf);
		}
	}

	private void post(byte[] buf) {
		RequestParams params = new RequestParams();

		params.put("file1", new ByteArrayInputStream(buf), fileUrl.getFileName());

		// For example, module "msg" gives host + "/image/msg?date=2024/05/01&fileName=<uuid>.jpg",
		// because FileURL already uses slashes in its date.
		String url = getImageHost() + "/image/" + fileUrl.getMudule() + "?date=" + fileUrl.getDate() + "&fileName=" + fileUrl.getFileName();
		// Without a handler set through setErrLsitener, a default handler is used and the response
		// is not acted on.
		client.post(url, params, errLsitener != null ? errLsitener : new AsyncHttpResponseHandler());
	}

	private AsyncHttpResponseHandler errLsitener;

	public void setErrLsitener(AsyncHttpResponseHandler errLsitener) {
		this.errLsitener = errLsitener;
	}
}
