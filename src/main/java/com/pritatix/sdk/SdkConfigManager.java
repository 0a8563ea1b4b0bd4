/*
 * Reads settings from PropertiesUtil by key at each call and keeps API paths set by setUrlApi in
 * memory, where they take precedence over the configured ones. One lazily created instance is
 * shared, and the path map has its own lock, so setUrlApi and getUrlApi can run on different
 * threads. It also derives the MD5 of the package's signing certificate, using the application
 * context found by reflection.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 配置：值在调用时经 PropertiesUtil 读取（sdkConfig.properties / pritatix.properties），
 * setUrlApi 设置的接口路径只保存在内存中，优先于配置。
 */
public class SdkConfigManager {
	private static SdkConfigManager _instance;
	private final Map<String, String> mUrlApis = new HashMap<String, String>();

	/**
	 * Synchronized so that two threads calling it first at the same time cannot each create an
	 * instance with its own path map.
	 */
	public static synchronized SdkConfigManager getInstanse() {
		if (_instance == null) {
			_instance = new SdkConfigManager();
		}
		return _instance;
	}

	/**
	 * 接口路径，键为 "api." + key；未配置时返回 null
	 */
	public String getUrlApi(String key) {
		synchronized (mUrlApis) {
			// This uses containsKey, not a null check, so a key set to null with setUrlApi returns
			// null and hides the configured value. The "api." prefix is added only for the
			// properties lookup: getUrlApi("login") checks the map for "login" and then the
			// property "api.login".
			if (mUrlApis.containsKey(key)) {
				return mUrlApis.get(key);
			}
		}
		String value = PropertiesUtil.getPropertiesValue("api." + key);
		return TextUtils.isEmpty(value) ? null : value;
	}

	public void setUrlApi(String key, String value) {
		synchronized (mUrlApis) {
			mUrlApis.put(key, value);
		}
	}

	public String getLoginUrl() {
		return PropertiesUtil.getPropertiesValue("loginUrl");
	}

	public String getPayUrl() {
		return PropertiesUtil.getPropertiesValue("payUrl");
	}

	public String getKernelUrl() {
		return PropertiesUtil.getPropertiesValue("kernelUrl");
	}

	public String getGame() {
		return PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
	}

	public String getChannelNo() {
		return PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
	}

	public String getPlatform() {
		return PropertiesUtil.getPropertiesValue("platform");
	}

	/**
	 * 插件配置：设置 "plug.<name>" 的 JSON 对象；没有时返回空 Map
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getPlugConfig(String name) {
		String json = PropertiesUtil.getPropertiesValue("plug." + name);
		// An empty setting gives null here, and so a new empty map below. Otherwise Gson builds a
		// generic Map in which JSON numbers become Double values.
		Map<String, Object> config = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Map.class);
		return config == null ? new HashMap<String, Object>() : config;
	}

	public String getResValue(Activity activity, String name) {
		return ResUtil.getString(activity, name);
	}

	/**
	 * 安装包第一个签名证书的 MD5（小写十六进制），没有签名时返回空字符串
	 */
	public String getApkSign() {
		try {
			Context context = appContext();
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
			// BigInteger drops leading zero digits, so %032x pads the result back to 32 hex
			// characters. Without the padding, a digest whose first byte is 0x00 would print as 30
			// digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static Context appContext() throws Exception {
		// Gets the application through reflection on android.app.ActivityThread, so no Activity is
		// needed. Any failure here is caught in getApkSign, which then returns an empty string.
		return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
	}
}
