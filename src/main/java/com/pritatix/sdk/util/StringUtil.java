/*
 * Emptiness test for strings; "  null  " counts as empty because the check trims first.
 */
package com.pritatix.sdk.util;

public class StringUtil {
	/**
	 * null、空白字符串以及文本 "null"（String.valueOf(null) 的结果）都视为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}
}
