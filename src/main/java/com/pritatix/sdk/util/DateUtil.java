/*
 * Formats a date with a new SimpleDateFormat on each call, using the device's default locale, so
 * no formatter instance is shared between calls.
 */
package com.pritatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	public static String getTimeFormat(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
