package com.pritatix.sdk;

public class SdkConstant {
	// 使用新 mac 获取方式（网卡地址）的游戏
	public static final String[] NEW_MAC_GAMES = {"wd", "xyj"};
}
