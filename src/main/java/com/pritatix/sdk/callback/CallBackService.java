/*
 * Defines the SDK's internal dispatch of login, pay, logout and register results. Each method
 * takes the result JSON together with the game's callback, so an implementation can pass the
 * result on after its own handling.
 */
package com.pritatix.sdk.callback;

/**
 * SDK 内部的结果分发（登录、支付、登出、注册），在游戏回调之外通知插件等
 */
public interface CallBackService {
	void loginCallBack(String result, IPritaTixCallback callback);

	void payCallBack(String result, IPritaTixCallback callback);

	void logoutCallBack(String result, IPritaTixCallback callback);

	void registerCallBack(String result, IPritaTixCallback callback);
}
