/*
 * Shared string constants and a request code, kept in one place for other classes to reference.
 */
package com.pritatix.sdk.util;

public class BaseConstantUtil {
	public static final String STATUS = "status";
	public static final String STATUS_SUCCESS = "1";
	public static final String HTTP_RESULT_SUC = "200";
	public static final String RESULT = "result";
	// 网页关闭时不需要回调的返回码
	public static final int REQUEST_CODE_NO_BACK = 2;
}
