package com.telvitor.cmn.utils;

import android.util.Base64;

/**
 * BASE64编码组件
 */
public abstract class Coder {

	/**
	 * BASE64解码
	 */
	public static byte[] decryptBASE64(String key) throws Exception {
		// DEFAULT output has line breaks, unlike VoiceUtil's NO_WRAP; decoding accepts both.
		return Base64.decode(key, Base64.DEFAULT);
	}

	/**
	 * BASE64编码
	 */
	public static String encryptBASE64(byte[] key) throws Exception {
		return Base64.encodeToString(key, Base64.DEFAULT);
	}
}
