package com.pritatix.sdk.util;

import android.content.Context;

public class PreferencesUtil {
	/**
	 * 读取 SharedPreferences 文件 file 中 key 的值，没有时返回空字符串
	 */
	public static String getPreferences(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}
}
