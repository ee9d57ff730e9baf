package com.myapp.youxin.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Base64;

import com.myapp.youxin.myapp.MyApp;
import com.telvitor.cmn.img.ByteFactory;
import com.telvitor.cmn.img.FileCache;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 语音:录音(amr)、编码成Base64文本放在消息content中、播放
 */
public class VoiceUtil {
	private MediaRecorder recorder;
	private MediaPlayer player;
	/**
	 * Every recording overwrites this same file, and encode reads whatever was recorded last.
	 */
	private File file = new File(FileCache.getDirectory(".Youxin"), "voice.amr");// 录音文件
	private File tmp;// 收到的语音解码后的临时文件
	private OnFinishListener onFinishListener;

	public interface OnFinishListener {
		public void onFinish();
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	/**
	 * 开始录音
	 */
	public void start() {
		// Releases any recorder or player first, so only one of them is active at a time.
		relase();
		file.getParentFile().mkdirs();
		recorder = new MediaRecorder();
		try {
			// MediaRecorder rejects calls out of order: source, then format, then encoder, then
			// file, then prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// On failure the recorder is dropped, so a later stop does nothing.
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		if (recorder == null)
			return;
		try {
			// stop throws when nothing was recorded. The finally block still frees the recorder.
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 播放刚录的音
	 */
	public void play(Context context) {
		relase();
		play(context, file);
	}

	/**
	 * 播放消息中的语音
	 */
	public void play(String content, MyApp app) {
		relase();
		try {
			// The Base64 content is written to a temp file that MediaPlayer can play; relase
			// deletes it.
			tmp = File.createTempFile("voice", ".amr", app.getCacheDir());
			FileOutputStream out = new FileOutputStream(tmp);
			// NO_WRAP matches encode, which writes the text without line breaks.
			out.write(Base64.decode(content, Base64.NO_WRAP));
			out.close();
			play(app, tmp);
		} catch (Exception e) {
			relase();
		}
	}

	private void play(Context context, File f) {
		player = MediaPlayer.create(context, Uri.fromFile(f));
		// create returns null when the file cannot be played.
		if (player == null) {
			relase();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				relase();
			}
		});
		player.start();
	}

	/**
	 * 停止播放和录音,录好的文件保留以便encode
	 */
	public void relase() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (player != null) {
			player.release();
			player = null;
			// onFinish fires only when a player existed, so it marks the end or interruption of
			// playback, never of recording.
			if (onFinishListener != null)
				onFinishListener.onFinish();
		}
		if (tmp != null) {
			tmp.delete();
			tmp = null;
		}
	}

	/**
	 * 录音文件转Base64文本
	 */
	public String encode() {
		return Base64.encodeToString(ByteFactory.getByte(file.getPath()), Base64.NO_WRAP);
	}
}
