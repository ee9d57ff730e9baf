package com.telvitor.cmn.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.telvitor.cmn.img.ImgUtil;
import com.telvitor.cmn.img.LRUMap;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片异步载入：线程池解码缩略图，内存缓存，按FIFO或LIFO顺序处理排队的请求
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	/**
	 * 缩略图的参考边长
	 */
	private static final int SIZE = 200;

	private static ImageLoader mInstance;

	private ExecutorService mThreadPool;

	private Type mType;

	/**
	 * Guarded by its own lock. Under LIFO the newest request, usually the cell scrolled into view,
	 * loads first.
	 */
	private LinkedList<Runnable> mTasks = new LinkedList<Runnable>();

	/**
	 * 只在UI线程中读写
	 */
	private LRUMap<String, Bitmap> mCache = new LRUMap<String, Bitmap>(60);

	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		mType = type;
	}

	/**
	 * 第一次调用的参数决定线程数和顺序
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	public void loadImage(final String path, final ImageView iv) {
		// 单元View会被复用，tag记录它当前要显示的路径
		iv.setTag(path);
		Bitmap bitmap = mCache.get(path);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		addTask(new Runnable() {

			@Override
			public void run() {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Largest power-of-two sampling that keeps both sides at least 200 pixels.
				opt.inSampleSize = ImgUtil.calculateInSampleSize(path, SIZE, SIZE);
				final Bitmap bm = BitmapFactory.decodeFile(path, opt);
				// An undecodable file is dropped without a callback, and the cell keeps its old
				// image.
				if (bm == null) {
					return;
				}
				mUIHandler.post(new Runnable() {

					@Override
					public void run() {
						// Written on the UI thread, as the rule on mCache requires.
						mCache.put(path, bm);
						// A cell reused for another path in the meantime is not overwritten by
						// this older result.
						if (path.equals(iv.getTag())) {
							iv.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	private void addTask(Runnable task) {
		synchronized (mTasks) {
			mTasks.add(task);
		}
		// Each pool job takes exactly one task and each addTask adds one, so the queue is never
		// empty when a job pops it.
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				Runnable next;
				synchronized (mTasks) {
					next = mType == Type.FIFO ? mTasks.removeFirst() : mTasks
							.removeLast();
				}
				next.run();
			}
		});
	}
}
