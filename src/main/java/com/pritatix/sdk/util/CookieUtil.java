package com.pritatix.sdk.util;

public class CookieUtil {
	/**
	 * 移动端 cookie：sid 以 key 做 DES 加密；sid 为空或加密失败时返回空字符串
	 */
	public static String encryptMobileCookie(String sid, String key) {
		if (sid == null) {
			return "";
		}
		try {
			return DesUtil.encrypt(sid, key);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
