/*
 * Computes the MD5 of a string as lowercase hex.
 */
package com.pritatix.sdk.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Util {
	/**
	 * 字符串 UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes and %032x pads them back, so a digest that
			// starts with 0x0f still yields 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
