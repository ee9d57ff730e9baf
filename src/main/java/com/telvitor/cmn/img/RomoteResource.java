package com.telvitor.cmn.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.util.IOUtils;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 远程图片
 */
public class RomoteResource {
	private CacheProcessor processor;

	private int hashCode;

	/**
	 * Runs on the Looper of the thread that made this instance (the UI thread), not on the loading
	 * thread; it frees the hash before handing over the bitmap, which may be null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			set.remove(RomoteResource.this.hashCode);
			processor.disposeFromNet(bitmap);
		}
	};

	/**
	 * Hashes with a load in flight, shared across instances so duplicate requests are skipped.
	 * Synchronized, since the timer and handler threads both touch it.
	 */
	private static Set<Integer> set = Collections.synchronizedSet(new HashSet<Integer>());
	private static ExecutorService pool = Executors.newFixedThreadPool(10);

	public RomoteResource(CacheProcessor processor, int hashCode) {
		this.processor = processor;
		this.hashCode = hashCode;
	}

	public static RomoteResource getInstance(CacheProcessor processor,
			int hashCode) {
		return new RomoteResource(processor, hashCode);
	}

	/**
	 * 载入网络资源
	 */
	public void load() {
		// A second load for the same hash is dropped while the first is pending or until the 8 s
		// timeout clears it.
		if (!set.contains(hashCode)) {
			set.add(hashCode);
			final Timer task = new Timer();

			task.schedule(new TimerTask() {

				@Override
				public void run() {
					Bitmap bitmap = null;
					if (processor.isFullSize()) {
						bitmap = loadFullSize(processor.getUrl());
					} else {
						bitmap = loadBySize(processor.getUrl(),
								processor.getLimipidW(),
								processor.getLimipidH());
					}
					notifyFinish(bitmap);
				}
			}, 0);

			// 8秒后取消载入任务
			final Timer timer = new Timer();
			// After 8 s the hash is freed so a retry is allowed. Cancelling the Timer stops
			// further tasks but does not interrupt a download already running.
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						set.remove(hashCode);
						task.cancel();
					} catch (Exception e) {
					}
				}
			}, 8000);

		}
	}

	/**
	 * 直接对流操作 然后缩放
	 * 
	 * @param urlString
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap loadBySize(String urlString, int w, int h) {
		Bitmap bitmap = null;
		InputStream pathIs = null;
		InputStream is = null;
		HttpConnection conn = new HttpConnection(urlString, "GET");
		try {
			pathIs = conn.conn();
			if (pathIs != null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Reading the bounds uses up the first stream, so the connection is reopened to
				// decode the pixels.
				opt.inSampleSize = ImgUtil.calculateInSampleSize(pathIs, w, h);
				// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;

				conn.close();
				conn = new HttpConnection(urlString, "GET");
				is = conn.conn();
				bitmap = BitmapFactory.decodeStream(is, null, opt);

			}
		} catch (OutOfMemoryError e) {
			// After an out-of-memory error the method returns null, and the handler passes that
			// null on.
			System.gc();
			System.runFinalization();
		} catch (Exception e) {
		} finally {
			try {
				IOUtils.close(is);
				IOUtils.close(pathIs);
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	/**
	 * 直接读流
	 * 
	 * @param urlString
	 * @return
	 */
	public static Bitmap loadFullSize(String urlString) {
		Bitmap bitmap = null;
		InputStream is = null;
		HttpConnection conn = new HttpConnection(urlString, "GET");
		try {
			is = conn.conn();
			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			System.runFinalization();
		} catch (Exception e) {
		} finally {
			try {
				IOUtils.close(is);
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	private void notifyFinish(Bitmap bitmap) {
		// The handler's own Looper delivers the message; the timer thread needs none and is free
		// again afterwards.
		Message msg = new Message();
		msg.obj = bitmap;
		handler.sendMessage(msg);
	}
}
