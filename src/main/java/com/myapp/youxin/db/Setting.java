/*
 * Plays a notification sound and vibration, each gated by a flag kept as the text "true" or
 * "false" in the preferences file FILE. A key that was never set counts as on, both in notice and
 * in getState.
 */
package com.myapp.youxin.db;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.myapp.youxin.R;
import com.telvitor.cmn.db.Share;

public class Setting {
	private SoundPool soundPool;
	private Vibrator vibrator;
	private Share share;
	
	public Setting(Context c) {
		share = new Share(c, "FILE");
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);// 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		soundPool.load(c, R.raw.a, 1);
		vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public void notice() {
		String sound = share.getValue("1");
		String shake = share.getValue("2");
		if (sound == null || sound.equals("true") )
			soundPool.play(1, 1, 1, 0, 0, 1);
		if (shake == null || shake.equals("true")) {
			// Starts at once, vibrates 50 ms, pauses 200 ms, vibrates 50 ms; repeat index -1 plays
			// it once.
			long[] pattern = { 0, 50, 200, 50 };
			vibrator.vibrate(pattern, -1);
		}
	}
	
	public static boolean getState(String key,Context c) {
		Share share = new Share(c,"FILE");
		String s = share.getValue(key);
		return s == null || s.equals("true") ? true : false;
	}
	
	public static void setState(String key,boolean b,Context c) {
		Share share = new Share(c, "FILE");
		share.putValue(key, b + "");
	}
	
}
