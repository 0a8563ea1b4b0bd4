/*
 * Signs values with MD5: key "k" with values "a" and "b" hashes the string "abk".
 */
package com.pritatix.sdk.util;

public class SignUtil {
	/**
	 * 签名：各值按顺序拼接后再接 key，取 MD5
	 */
	public static String genSign(String key, String... values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			sb.append(value);
		}
		return MD5Util.getMD5(sb.append(key).toString());
	}
}
