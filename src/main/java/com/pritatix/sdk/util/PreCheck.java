/*
 * Validates real-name input: a Chinese name and an 18-character ID number.
 */
package com.pritatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 实名认证输入校验
 */
public class PreCheck {
	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String ID_CHECK_CODES = "10X98765432";

	/**
	 * 2 到 15 个汉字，各部分之间可用间隔号“·”分隔
	 */
	public static boolean isRealName(String name) {
		// The pattern allows a dot only between two runs, so a leading, trailing or doubled dot
		// fails; the length limit counts characters without dots.
		if (name == null || !name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*")) {
			return false;
		}
		int length = name.replace("·", "").length();
		return length >= 2 && length <= 15;
	}

	/**
	 * 18 位身份证号：17 位数字加校验位（GB 11643，X 不区分大小写），出生日期有效
	 */
	public static boolean isIdCard(String idCard) {
		if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// The weighted sum modulo 11 indexes ID_CHECK_CODES, so a remainder of 2 requires the
		// final character to be X or x.
		if (ID_CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
			return false;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			// Non-lenient parsing rejects impossible dates such as month 13 instead of rolling
			// them over.
			format.setLenient(false);
			Date birthday = format.parse(idCard.substring(6, 14));
			return birthday.after(format.parse("18991231")) && birthday.before(new Date());
		} catch (Exception e) {
			return false;
		}
	}
}
