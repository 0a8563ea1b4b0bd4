/*
 * Logs users in through the Facebook login dialog and passes the result into the base class's
 * shared login, bind and order flows. init must run first. It creates the CallbackManager,
 * registers a single LoginManager callback and resolves the verify URL. onActivityResult then
 * forwards the dialog result into that manager, which fires the callback. On success the callback
 * fills mLoginUser and either posts a checkBind message (when mAction is BIND_ACTION) or sends the
 * token for server verification. Cancel maps to failure code -2 and error maps to -1. Switch and
 * bind set mAction and reuse doSdkLogin.
 */
package com.pritatix.sdk.channel.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.ResUtil;

import java.util.Arrays;
import java.util.Map;

/**
 * Facebook用户登录类
 */
public class FacebookSdkUser extends ChannelSdkBase {

	/**
	 * Created in init and fed only by onActivityResult, so init must run before any activity
	 * result arrives.
	 */
	private CallbackManager mCallbackManager;

	/**
	 * 登录验证api
	 */
	private final static String LOGIN_VERIFY_API = "facebookLoginVerify";

	/**
	 * Static, so one value is shared by every instance. It defaults to true and is changed only
	 * through setLoginType.
	 */
	private static boolean isFast = true;

	public FacebookSdkUser(Activity activity, String channelName) {
		super(activity, channelName);
	}

	@Override
	public void init() {
		mResponseType = 1;
		mChannelType = 2;
		// The same manager is passed to registerCallback below and fed by onActivityResult.
		// Replacing it without registering again would leave login results undelivered.
		mCallbackManager = CallbackManager.Factory.create();

		// 初始化登录验证api
		if (SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) != null) {
			// A non-null configured entry overrides whatever value the base class already holds.
			mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(
					LOGIN_VERIFY_API);
		}

		// Falls back to a fixed relative path when neither the config nor the base class supplied
		// one. An empty configured string also ends up here.
		if (TextUtils.isEmpty(mLoginVerifyUrl)) {
			mLoginVerifyUrl = "/login/phoneLoginVerify/facebookVerifySession.do";
		}



		// 注册弹出登录回调
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// Builds a fresh mLoginUser from the access token's user id and token. The
						// nickname is filled in later by getLoginUser from the current Profile.
						AccessToken accessToken = loginResult.getAccessToken();
						String token = accessToken.getToken();
						String cid = accessToken.getUserId();
						mLoginUser = new UserBean();
						mLoginUser.setCid(cid);
						mLoginUser.setToken(token);
						mLoginUser.setChannelType(mChannelType);
						// Bind mode (BIND_ACTION) skips server verification and only asks the
						// handler (what 10) to check the binding for this cid.
						if (mAction == BIND_ACTION) {
							//绑定
							Message msg = obtainMessage();
							Bundle data = new Bundle();
							data.putString("action", "checkBind");
							data.putString("cid", cid);
							data.putInt("channelType", mChannelType);
							msg.what = 10;
							msg.setData(data);
							msg.sendToTarget();
						} else {
							//登录验证
							Map<String, Object> params = getVerifyParams();
							// The Facebook access token is added to the common verify parameters.
							// The server reply to loginVerify comes back to onLoginVerify as a
							// string map.
							params.put("token", token);
							loginVerify(loginFormat(params), new IChannelLoginData() {

								@Override
								public Bundle onLoginVerify(Map<String, String> data) {
									// Copies username, sid and bind from the reply as-is, so an
									// absent key gives a null value. channelType comes from this
									// class.
									Bundle bundle = new Bundle();
									bundle.putString("username", data.get("username"));
									// A non-empty cookie is copied under the key token in the
									// reply map itself, not into the returned bundle.
									if (!TextUtils.isEmpty(data.get("cookie"))) {
										data.put("token", data.get("cookie"));
									}
									bundle.putString("sid", data.get("sid"));
									bundle.putString("bind", data.get("bind"));
									bundle.putInt("channelType", mChannelType);
									return bundle;
								}
							});

						}
						}

						@Override
						public void onCancel() {
							// -2 marks a cancel by the user, while onError below reports -1.
							loginFailNotify(-2,
									ResUtil.getString(mActivity,
											"lt_user_cancel_login_msg"));
						}

						@Override
						public void onError(FacebookException exception) {
							loginFailNotify(-1,
									ResUtil.getString(mActivity,
											"lt_login_auth_fail_msg"));
						}
				});

		// 注销之前缓存的用户数据
		Profile profile = Profile.getCurrentProfile();
		// Logs out any profile left from an earlier session, so doSdkLogin starts from a
		// logged-out state.
		if (profile != null) {
			LoginManager.getInstance().logOut();
		}
	}

	@Override
	public void doSdkLogin(IPritaTixCallback callback) {
		// A null callback keeps the one stored earlier.
		if (callback != null) {
			mIPritaTixCallback = callback;
		}
		// 使用弹出登录
		LoginManager.getInstance().logInWithReadPermissions(
				mActivity,
				Arrays.asList("public_profile"));

	}

	@Override
	public void doSdkLogout(IPritaTixCallback callback) {
		if (callback != null) {
			mIPritaTixCallback = callback;
		}

		// Clears both the Facebook session and the cached user. No callback is invoked here.
		LoginManager.getInstance().logOut();
		mLoginUser = null;
	}

	@Override
	public void doChannelPay(Bundle payParams) {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void doSdkQuit(IPritaTixCallback callback) {
		mIPritaTixCallback = callback;
		// Quit is handed to the base handler as message 8.
		mHandler.sendEmptyMessage(8);
	}

	@Override
	public void doSdkPay(String params, IPritaTixCallback callback) {
		mIPritaTixCallback = callback;
		// Only the shared order flow runs. The empty bundle adds no channel-specific pay data.
		Map<String, Object> payParams = getPayParams(params);
		generateOrder(payFormat(payParams), new IChannelPayData() {
			@Override
			public Bundle onGenerateOrder(Map<String, String> data) {
				return new Bundle();
			}
		});
	}

	@Override
	public void doSdkSwitchAccount(IPritaTixCallback callback) {
		// Logs out only when a Facebook profile is cached. mAction is set before doSdkLogin so the
		// login callback takes the login path.
		Profile profile = Profile.getCurrentProfile();
		if (profile != null) {
			doSdkLogout(callback);
		}

		mAction = LOGIN_ACTION;
		doSdkLogin(callback);
	}

	@Override
	public void doSdkBindAccount(IPritaTixCallback callback) {
		Profile profile = Profile.getCurrentProfile();
		if (profile != null) {
			doSdkLogout(callback);
		}

		// BIND_ACTION makes the login callback post checkBind instead of running server
		// verification.
		mAction = BIND_ACTION;
		doSdkLogin(callback);
	}

	@Override
	public UserBean getLoginUser() {
		// Refreshes the nickname from the current Profile on every call and returns the object
		// built in onSuccess.
		Profile profile = Profile.getCurrentProfile();
		if (profile != null) {
			mLoginUser.setNickName(profile.getName());
		}
		return mLoginUser;
	}

	@Override
	public boolean isFastLogin() {
		return isFast;
	}

	/**
	 * Static setter, so it also changes the value seen by instances that already exist.
	 */
	public static void setLoginType(boolean isFastLogin) {
		isFast = isFastLogin;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login dialog result reaches the registered FacebookCallback only through this
		// forwarding.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void finish() {

	}

	public void onResume(IPritaTixCallback callback) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

}
