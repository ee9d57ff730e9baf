package com.telvitor.cmn.img;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * ImageView alpha 0-255
 *
 */
public class FadeAlpha {

	private ImageView iv;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The arg1 value runs from 255 down to 0 in steps of 5.
			iv.setAlpha(msg.arg1);
		}
	};

	public FadeAlpha(ImageView iv) {
		this.iv = iv;
	}

	public static void setImages(ImageView iv , Bitmap bitmap){
		iv.setImageBitmap(bitmap);
		new FadeAlpha(iv).start();
	}

	private void start() {
		iv.setAlpha(255);
		new Thread(new Runnable() {

			@Override
			public void run() {
				int alpha = 255;
				// The steps go to the handler's Looper (the UI thread's); this thread needs none
				// and ends at alpha 0.
				for (;;) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					alpha -= 5;
					if (alpha <= 0) {
						alpha = 0;
						notifyMsg(alpha);
						break;
					}
					notifyMsg(alpha);
				}
			}
		}).start();

	}

	/**
	 * 通知执行UI 操作
	 * 
	 * @param alpha
	 */
	public void notifyMsg(int alpha) {
		Message msg = new Message();
		msg.arg1 = alpha;
		handler.sendMessage(msg);
	}
}
