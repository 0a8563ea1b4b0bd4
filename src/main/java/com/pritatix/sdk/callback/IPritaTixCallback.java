package com.pritatix.sdk.callback;

/**
 * 游戏接收 SDK 结果的回调，参数均为结果的 JSON 字符串
 */
public interface IPritaTixCallback {
	void loginCallBack(String result);

	void payCallBack(String result);

	void loginOutCallBack(String result);

	void quitCallBack(String result);
}
