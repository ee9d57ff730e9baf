package com.telvitor.cmn.img;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一次HTTP请求；连接在第一次读取时建立
 */
public class HttpConnection {

	private String url;

	private String method;

	private HttpURLConnection conn;

	public HttpConnection(String url, String method) {
		this.url = url;
		this.method = method;
	}

	private void open() throws IOException {
		// Opened once and reused, so conn and getContentLength work on the same request.
		if (conn == null) {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			// 5 s to connect and 10 s per read. A timeout throws; it does not return null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
		}
	}

	/**
	 * 返回响应内容，响应码不是200时返回null
	 */
	public InputStream conn() throws IOException {
		open();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		return conn.getInputStream();
	}

	public int getContentLength() throws IOException {
		open();
		// -1 when the server sends no length.
		return conn.getContentLength();
	}

	public void close() {
		if (conn != null) {
			conn.disconnect();
		}
	}
}
