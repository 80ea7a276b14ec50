/*
 * Encrypts and decrypts strings with DES, carrying the ciphertext as Base64 text. Both directions
 * build their cipher through the same helper, so encode and decode agree on algorithm, mode and
 * key bytes.
 */
package com.belrevik.oao8.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * 与服务器约定的 DES 编码：DES/ECB/PKCS5Padding，密钥取密钥串的前 8 个字节，密文为 Base64 文本。
 */
public class DES2 {

	/**
	 * DESKeySpec takes the first eight bytes of the UTF-8 key and throws if fewer are given. Each
	 * call builds its own Cipher instance.
	 */
	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}

	public static String encode(String key, String data) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
		// NO_WRAP keeps the result on one line with no newline characters.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String decode(String key, String data) throws Exception {
		// DEFAULT decoding accepts Base64 input with or without line breaks.
		byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
		return new String(bytes, "UTF-8");
	}
}
