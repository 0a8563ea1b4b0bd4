/*
 * Maps a numeric channel type to a channel name; type 3, for example, falls to the default branch
 * and returns an empty string.
 */
package com.pritatix.sdk.util;

public class ChannelUtil {
	/**
	 * 渠道类型对应的渠道名：1 Googleplay，2 Facebook，4 Twitter，其他为空字符串
	 */
	public static String getChannelName(int channelType) {
		switch (channelType) {
			case 1:
				return "Googleplay";
			case 2:
				return "Facebook";
			case 4:
				return "Twitter";
			default:
				return "";
		}
	}
}
