/*
 * Adapts Twitter sign-in to the shared channel base class. init sets the channel's type codes,
 * takes the login verify URL from config or a built-in path, and creates the Twitter kit and auth
 * client, so it must run before any login. Login, account switch and binding all go through
 * doSdkLogin; switch and bind first set mAction, which the success callback reads to choose
 * between a bind check message and server login verification. The host activity must forward
 * onActivityResult so the auth client can finish authorizing.
 */
package com.pritatix.sdk.channel.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.ResUtil;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Map;

public class TwitterSdkUser extends ChannelSdkBase {

	/**
	 * Static, so setLoginType changes the value that isFastLogin reports for every instance.
	 */
	private static boolean isFast = true;
	private static final String LOGIN_VERIFY_API = "twitterLoginVerify";

	private TwitterAuthClient mAuthClient;

	public TwitterSdkUser(Activity activity, String channelName) {
		super(activity, channelName);
	}

	@Override
	public void init() {
		mResponseType = 1;
		mChannelType = 4;

		// The configured URL is taken only when non-null; the empty check below then applies the
		// built-in path, so an empty configured string also ends with the default.
		if (SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) != null) {
			mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API);
		}
		if (TextUtils.isEmpty(mLoginVerifyUrl)) {
			mLoginVerifyUrl = "/login/phoneLoginVerify/twitterVerifySession.do";
		}
		Twitter.initialize(mActivity);
		mAuthClient = new TwitterAuthClient();
	}

	@Override
	public void doChannelPay(Bundle payInfo) {

	}

	@Override
	public void doSdkLogin(IPritaTixCallback twitterSdkCallback) {
		// A null callback keeps the one stored earlier, so a caller can log in again without
		// passing one.
		if (twitterSdkCallback != null) {
			mIPritaTixCallback = twitterSdkCallback;
		}
		mAuthClient.authorize(mActivity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				final String token = result.data.getAuthToken().token;
				final String secret = result.data.getAuthToken().secret;
				final String cid = String.valueOf(result.data.getUserId());
				mLoginUser = new UserBean();
				mLoginUser.setCid(cid);
				mLoginUser.setToken(token);
				mLoginUser.setChannelType(mChannelType);
				mLoginUser.setNickName(result.data.getUserName());
				// BIND_ACTION: binding an account, so only check the bind state
				if (mAction == BIND_ACTION) {
					// Only cid and channel type go to the handler under what 10; token and secret
					// are not sent, and no server verification happens for binding.
					Message msg = obtainMessage();
					Bundle bindData = new Bundle();
					bindData.putString("action", "checkBind");
					bindData.putString("cid", cid);
					bindData.putInt("channelType", mChannelType);
					msg.what = 10;
					msg.setData(bindData);
					msg.sendToTarget();
				} else {
					// Token and secret are added to the base verify params; the callback below
					// turns the server response into the login Bundle.
					Map<String, Object> params = getVerifyParams();
					params.put("token", token);
					params.put("secret", secret);
					loginVerify(loginFormat(params), new IChannelLoginData() {
						@Override
						public Bundle onLoginVerify(Map<String, String> result) {
							Bundle loginData = new Bundle();
							loginData.putString("username", result.get("username"));
							// A non-empty cookie overwrites token in the response map, but the
							// Bundle built here does not copy token, so that value stays in the
							// map only.
							if (!TextUtils.isEmpty(result.get("cookie"))) {
								result.put("token", result.get("cookie"));
							}
							loginData.putString("sid", result.get("sid"));
							loginData.putString("bind", result.get("bind"));
							loginData.putInt("channelType", mChannelType);
							return loginData;
						}
					});
				}
			}

			@Override
			public void failure(TwitterException e) {
				// Every auth failure is reported as code -1 with a localized message; the
				// exception's detail is dropped.
				loginFailNotify(-1, ResUtil.getString(mActivity, "lt_login_auth_fail_msg"));
			}
		});
	}

	@Override
	public void doSdkPay(String info, IPritaTixCallback callback) {
		mIPritaTixCallback = callback;
		Map<String, Object> params = getPayParams(info);
		// The order callback returns an empty Bundle, so this channel adds no payment data of its
		// own.
		generateOrder(payFormat(params), new IChannelPayData() {
			@Override
			public Bundle onGenerateOrder(Map<String, String> orderInfo) {
				return new Bundle();
			}
		});
	}

	@Override
	public void doSdkLogout(IPritaTixCallback callback) {
		if (callback != null) {
			mIPritaTixCallback = callback;
		}
		// Only the cached user is cleared; the Twitter session is not touched here.
		mLoginUser = null;
	}

	@Override
	public void doSdkQuit(IPritaTixCallback callback) {
		mIPritaTixCallback = callback;
		mHandler.sendEmptyMessage(8);
	}

	@Override
	public void doSdkSwitchAccount(IPritaTixCallback twitterSdkCallback) {
		// mAction must be set before doSdkLogin because the success callback reads it to pick the
		// flow; doSdkLogin itself never resets it.
		mAction = LOGIN_ACTION;
		doSdkLogin(twitterSdkCallback);
	}

	@Override
	public void doSdkBindAccount(IPritaTixCallback callback) {
		mAction = BIND_ACTION;
		doSdkLogin(callback);
	}

	@Override
	public boolean isFastLogin() {
		return isFast;
	}

	public static void setLoginType(boolean isFastLogin) {
		isFast = isFastLogin;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes are ignored, so other components can share this
		// activity's onActivityResult.
		if (requestCode == mAuthClient.getRequestCode()) {
			mAuthClient.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onResume(IPritaTixCallback twitterSdkCallback) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}
}
