/*
 * Reports the installed package's size by measuring the file at the application's sourceDir path.
 */
package com.pritatix.sdk.util;

import android.app.Activity;

import java.io.File;

public class ApkUtil {
	/**
	 * 安装包大小（字节），找不到安装包时为 0
	 */
	public static long getApkSize(Activity activity) {
		return new File(activity.getApplicationInfo().sourceDir).length();
	}
}
