/*
 * Sends a POST through HttpURLConnection and returns the body of a 2xx response. post returns null
 * on any failure; httpPost turns that into an empty string, and httpPostJson passes it to
 * JsonUtil, whose null-or-blank rule makes the result null.
 */
package com.pritatix.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST 请求（UTF-8），连接与读取超时均为给定的毫秒数
 */
public class HttpUtil {
	private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
	private static final String JSON = "application/json; charset=UTF-8";

	/**
	 * 表单 POST，返回应答内容；失败（连接失败、超时、非 2xx）时返回空字符串
	 */
	public static String httpPost(String url, String body, int timeoutMs) {
		String result = post(url, body, FORM, timeoutMs);
		return result == null ? "" : result;
	}

	/**
	 * POST（body 以 "{" 开头时为 JSON，否则为表单），应答 JSON 解析为 cls；失败时返回 null
	 */
	public static <T> T httpPostJson(Class<T> cls, String url, String body, int timeoutMs) {
		// The choice uses the trimmed body: " {"a":1}" is sent as JSON, while "a=1" or a null body
		// is sent as a form, and a null body is written as zero bytes.
		String type = body != null && body.trim().startsWith("{") ? JSON : FORM;
		return JsonUtil.fromJson(post(url, body, type, timeoutMs), cls);
	}

	private static String post(String url, String body, String contentType, int timeoutMs) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			try {
				out.write((body == null ? "" : body).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			// A non-2xx status returns null without reading the error stream, so the server's
			// error body is discarded.
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					result.write(buffer, 0, len);
				}
				return result.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// disconnect runs on every path, including failures that happen before the response is
			// read.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
