/*
 * Encrypts and decrypts UTF-8 strings with DES and passes ciphertext around as Base64 text, using
 * the decryptBASE64 and encryptBASE64 helpers inherited from Coder. encrypt and decrypt each
 * rebuild the key on every call: they Base64-decode the string that initKey() returns and turn it
 * into a SecretKey through toKey. The two sides agree only because initKey yields the same string
 * on every call. main runs a round trip on a large sample and prints the lengths.
 */
package com.telvitor.cmn.utils;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES安全编码组件
 */
public abstract class DESCoder extends Coder {
	/**
	 * 密钥算法
	 */
	public static final String ALGORITHM = "DES";

	/**
	 * 转换密钥
	 * <p>
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	private static Key toKey(byte[] key) throws Exception {
		// DESKeySpec uses the first 8 bytes of key and ignores any extra bytes; fewer than 8 bytes
		// throws InvalidKeyException.
		DESKeySpec dks = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);

		SecretKey secretKey = keyFactory.generateSecret(dks);

		return secretKey;
	}

	/**
	 * 解密
	 * 
	 * @param inputData
	 * @return
	 * @throws Exception
	 */
	public static String decrypt(String inputData) throws Exception {
		byte[] data = Coder.decryptBASE64(inputData);
		Key k = toKey(decryptBASE64(initKey()));
		// The bare "DES" transformation picks the provider's default mode and padding, so decrypt
		// must use the same string as encrypt for the bytes to round-trip.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, k);
		// Decoding as UTF-8 mirrors the getBytes("utf-8") in encrypt, so non-ASCII text such as
		// the Chinese sample in main survives the round trip.
		return new String(cipher.doFinal(data), "utf-8");
	}

	/**
	 * 加密
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static String encrypt(String data) throws Exception {
		Key k = toKey(decryptBASE64(initKey()));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, k);
		return Coder.encryptBASE64(cipher.doFinal(data.getBytes("utf-8")));
	}

	/**
	 * 生成密钥
	 * <p>
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String initKey() throws Exception {
		return initKey(null);
	}

	/**
	 * 生成密钥(生成结果不被使用,始终返回固定的Base64密钥)
	 * <p>
	 * 
	 * @param seed
	 * @return
	 * @throws Exception
	 */
	public static String initKey(String seed) throws Exception {
		SecureRandom secureRandom = null;

		if (seed != null) {
			// A non-null seed is Base64-decoded into the SecureRandom seed bytes; a null seed lets
			// SecureRandom seed itself.
			secureRandom = new SecureRandom(decryptBASE64(seed));
		} else {
			secureRandom = new SecureRandom();
		}

		KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM);

		kg.init(secureRandom);

		kg.generateKey();
		return "PLACEHOLDERKEY0000000000";
	}

	public static void main(String[] args) throws Exception {
		String inputStr = "Dsad阿斯达克发货阿斯顿了客服哈斯的法律是快递费 按设计开发是";
		// The sample has 32 characters, and twelve doublings multiply that by 4096, giving 131072
		// characters for the round trip.
		inputStr += inputStr;
		inputStr += inputStr;
		inputStr += inputStr;
		inputStr += inputStr;
		inputStr += inputStr;
		inputStr += inputStr;
		inputStr += inputStr;
		inputStr += inputStr;
		inputStr += inputStr;
		inputStr += inputStr;
		inputStr += inputStr;
		inputStr += inputStr;

		System.err.println("原文:\t" + inputStr.length());
		String inputData = encrypt(inputStr);
		System.err.println("加密后:\t" + inputData.length());
		String outputStr = decrypt(inputData);
		System.err.println("解密后:\t" + outputStr.length());
		System.out.println(inputStr.length());
	}

}
