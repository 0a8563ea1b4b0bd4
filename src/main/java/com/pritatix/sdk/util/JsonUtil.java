/*
 * Deserializes JSON with Gson into the requested class; null, blank or unparsable input becomes
 * null instead of an exception.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;

public class JsonUtil {
	/**
	 * JSON 解析为 cls，内容为空或不是合法 JSON 时返回 null
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
