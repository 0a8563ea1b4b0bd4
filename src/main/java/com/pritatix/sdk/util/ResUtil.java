/*
 * Looks up resources by name at runtime through getIdentifier in the app's own package, so a
 * missing name comes back as 0 or an empty string rather than an exception.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

/**
 * 按名称查找应用资源
 */
public class ResUtil {
	/**
	 * 资源 id，不存在（或名称为空）时为 0
	 */
	public static int getResId(Context context, String type, String name) {
		if (TextUtils.isEmpty(name)) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * 字符串资源，不存在时返回空字符串
	 */
	public static String getString(Context context, String name) {
		int id = getResId(context, "string", name);
		return id > 0 ? context.getString(id) : "";
	}

	/**
	 * 错误码对应的提示 lt_<status>，未知错误码时返回空字符串
	 */
	public static String getErrorcodeString(Activity activity, String status) {
		if (StringUtil.isEmpty(status)) {
			return "";
		}
		// For status "1001" the looked-up name is lt_1001; StringUtil.isEmpty also treats the text
		// "null" as no status.
		return getString(activity, "lt_" + status);
	}

	/**
	 * assets 中 dir/file 的 WebView 可加载的 file:///android_asset/ 地址（调用方都传 asUri = true）
	 */
	public static String getAssetFileUri(Activity activity, String dir, String file, boolean asUri) {
		return "file:///android_asset/" + dir + "/" + file;
	}
}
