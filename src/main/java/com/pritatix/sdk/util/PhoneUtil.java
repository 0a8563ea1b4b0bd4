/*
 * Collects device identifiers and locale settings. The identifier getters return an empty string,
 * or the placeholder MAC, when a value is unavailable, instead of null. getUniqueSerial combines
 * getAndroidId and getSerialno, and getMac falls back to getLogmonitorMac when the Wi-Fi API hides
 * the real address.
 */
package com.pritatix.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * 设备信息
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public class PhoneUtil {
	private static final String DEFAULT_MAC = "02:00:00:00:00:00";

	/**
	 * 设备的稳定标识：ANDROID_ID 与序列号的 MD5
	 */
	public static String getUniqueSerial(Context context) {
		// The two values are joined without a separator, so when the serial is unavailable the
		// hash depends on ANDROID_ID alone.
		return MD5Util.getMD5(getAndroidId(context) + getSerialno());
	}

	/**
	 * IMEI（或设备号），不可用或无权限时返回空字符串
	 */
	public static String getImei(Activity activity) {
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// API 26 and later use getImei and older releases use getDeviceId; a missing
			// permission surfaces as an exception and yields an empty string.
			String imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 网卡 MAC（优先 wlan0，否则第一个有硬件地址的网卡），格式 aa:bb:cc:dd:ee:ff，没有时为空字符串
	 */
	public static String getLogmonitorMac() {
		byte[] mac = null;
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = ni.getHardwareAddress();
				if (address == null || address.length == 0) {
					continue;
				}
				// wlan0 wins immediately and ends the loop; otherwise the first interface with a
				// non-empty address is kept.
				if ("wlan0".equals(ni.getName())) {
					mac = address;
					break;
				}
				if (mac == null) {
					mac = address;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mac == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : mac) {
			// %02x formats a negative byte as unsigned, so byte 0xAB becomes "ab" rather than a
			// sign-extended value.
			sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * WLAN 连接信息中的 MAC；系统不给出真实地址时用网卡 MAC，仍没有时为 02:00:00:00:00:00
	 */
	public static String getMac(Activity activity) {
		String mac = null;
		try {
			WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			mac = wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getLogmonitorMac returns an empty string rather than null, so the length check below
		// only has to handle the empty case.
		if (mac == null || DEFAULT_MAC.equals(mac)) {
			mac = getLogmonitorMac();
		}
		return mac.length() == 0 ? DEFAULT_MAC : mac;
	}

	/**
	 * 设备序列号，没有或无权限时返回空字符串
	 */
	public static String getSerialno() {
		try {
			String serial = Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
			return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId == null ? "" : androidId;
	}

	/**
	 * 当前界面语言，如 zh-CN、en-US、en
	 */
	public static String getLanguage(Activity activity) {
		return activity.getResources().getConfiguration().locale.toLanguageTag();
	}

	public static void setLanguage(Context context, Locale locale) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		// Changes the configuration of this context's Resources in place, so later resource
		// lookups through it use the new locale.
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
