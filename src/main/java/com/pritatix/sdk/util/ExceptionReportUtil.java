/*
 * Appends exception text and event records to two separate log files through FileLogUtil; eventLog
 * also echoes each event line to the debug log.
 */
package com.pritatix.sdk.util;

import android.app.Activity;

import com.pritatix.sdk.channel.ConstantUtil;

import java.util.Date;

/**
 * 异常与事件日志，保存在外部存储的 vendorSdk 目录下
 */
public class ExceptionReportUtil {
	private static final String EXCEPTION_LOG = "vendorSdk/exceptionLog.txt";
	private static final String EVENT_LOG = "vendorSdk/eventLog.txt";

	public static void saveLog(String text) {
		FileLogUtil.writeLog(EXCEPTION_LOG, text);
	}

	/**
	 * 记录一条事件：时间 游戏 渠道 事件id 事件数据
	 */
	public static void eventLog(Activity activity, String eventId, String json, String game, String channelNo) {
		// Fields are joined by single spaces, and a null argument is written as the text "null".
		String line = String.format("%s %s %s %s %s", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), game, channelNo, eventId, json);
		FileLogUtil.writeLog(EVENT_LOG, line);
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "eventLog: " + line);
	}
}
