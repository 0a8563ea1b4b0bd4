/*
 * Encrypts UTF-8 text to Base64 and decrypts it back. Both directions build their Cipher through
 * the cipher helper, so they derive the key the same way, and any failure propagates to the caller
 * as an exception.
 */
package com.pritatix.sdk.util;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding，密钥取 key 的前 8 个 UTF-8 字节（不足补 0），密文为无换行的 Base64
 */
public class DesUtil {
	public static String encrypt(String text, String key) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(data);
	}

	public static String decrypt(String text, String key) throws Exception {
		byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text.trim()));
		return new String(data, "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// Truncates or zero-pads the key to eight bytes: key "abc" becomes its three bytes
		// followed by five zero bytes.
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
		return cipher;
	}
}
