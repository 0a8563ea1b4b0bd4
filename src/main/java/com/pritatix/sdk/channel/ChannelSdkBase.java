/*
 * Adapts one channel's login and payment to a shared backend, leaving the channel-specific calls
 * (init, login, logout, pay, quit, doChannelPay) to subclasses. loginVerify and generateOrder post
 * to the backend on worker threads; the results come back as Handler messages that mHandler turns
 * into JSON callbacks. A successful login goes LoginVerifyThread, then message 0, then the
 * callbacks. An order goes generateOrder, then PayThread, then message 3 and doChannelPay; the
 * subclass then reports through paySuccessNotify, payFailNotify or payNotify2Server, whose pushes
 * end as message 5 or 6. Shared state is mAmount, mCurrency and mGameOrder from getPayParams,
 * mPritatixNo from PayThread, and the static isPaying/mLastPayTime pair. Results reach
 * mIPritaTixCallback only after setPritaTixCallback has set it.
 */
package com.pritatix.sdk.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.BaseIntBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.view.RealNameAuthorityDialog;
import com.pritatix.sdk.constant.GuideType;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.FileLogUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SignUtil;
import com.pritatix.sdk.util.StringUtil;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class ChannelSdkBase {
	/**
	 * Called on the LoginVerifyThread worker with the decoded backend message; the returned Bundle
	 * becomes the login message data, and returning null ends the login with failure code -3.
	 */
	public interface IChannelLoginData {
		/**
		 * 登录验证成功时调用
		 * 
		 * @param data
		 *            返回的数据
		 * @return Bundle
		 */
		public Bundle onLoginVerify(Map<String, String> data);
	}

	/**
	 * Called on the PayThread worker with the decoded order response; the returned Bundle gets
	 * pritatixNo added and is handed to doChannelPay, while a null return fails the order with
	 * code -3.
	 */
	public interface IChannelPayData {
		/**
		 * 获取支付订单成功时调用
		 * 
		 * @param data
		 *            返回的数据
		 * @return Bundle
		 */
		public Bundle onGenerateOrder(Map<String, String> data);
	}
	
	protected int mChannelType;
	public static final int LOGIN_ACTION = 0;// 普通登录
	public static final int BIND_ACTION = 1;// 绑定账号
	/**
	 * doSdkBindAccount and doSdkSwitchAccount set this before calling doSdkLogin, so a subclass's
	 * login can tell a bind from a plain login; nothing in this class reads it.
	 */
	protected int mAction = LOGIN_ACTION;
	public static final int PAY_ACTION = 2;// 充值
	
	/**
	 * Set by PayThread from the backend's pritatixNo or restored from the saved order record, and
	 * copied into the pay success JSON.
	 */
	protected String mPritatixNo;
	/**
	 * Integer amount as text, e.g. money 6.0 from the pay JSON becomes "6".
	 */
	protected String mAmount;
	private String mCurrency;
	/**
	 * Game-side order number, kept for the success callback and the saved resend record.
	 */
	protected String mGameOrder;

	/**
	 * Gets a copy of login and pay success results; its pay copy is merged with reportData when
	 * present.
	 */
	protected CallBackService mCallBackService;
	/**
	 * Target of every JSON result; while it is null the handler builds results but delivers them
	 * nowhere.
	 */
	protected IPritaTixCallback mIPritaTixCallback;
	/**
	 * 充值通知类型(0:直接下单 非0:下单前先重推未完成的订单 2:无未完成订单时查询渠道余额)
	 */
	protected int mPayNotifyType = 0;
	/**
	 * Together with isPaying, makes generateOrder ignore a new order while one is in flight and
	 * less than mPayTimeout ms old; being static, the gate is shared by all instances.
	 */
	private static long mLastPayTime;
	/**
	 * 充值超时时间
	 */
	protected int mPayTimeout = 10000;

	/**
	 * Created on the first login message, cleared by a logout with status "1"; getPayParams falls
	 * back to its user id when the game passes none.
	 */
	protected UserBean mLoginUser;
	protected String mChannelNo;
	protected String mGameName;
	protected String mGame;
	protected String mChannelName;
	protected Activity mActivity;
	/**
	 * With 0, a backend failure uses the response's type field as the error code; otherwise the
	 * status is looked up with ResUtil.getErrorcodeString and the priority field is kept on login.
	 */
	protected int mResponseType = 0; // 是否使用新版返回码（需要错误码表）

	protected String mPayProxy; //渠道支付插件

	/**
	 * Relative path, appended to SdkConfigManager's login base URL in LoginVerifyThread;
	 * replaceable through setLoginVerifyUrl.
	 */
	protected String mLoginVerifyUrl;
	protected String mPayOrderUrl;

	/**
	 * 充值结果通知地址
	 */
	protected String mPayNotifyUrl;

	/**
	 * Set by generateOrder and cleared by handler cases 4, 5 and 6 or by setIsPaying; static, so
	 * it spans instances.
	 */
	protected static boolean isPaying;

	/**
	 * When isFastLogin is true and this is set, obtainMessage sends login messages here instead of
	 * mHandler.
	 */
	private static Handler mPritatixHandler;

	/**
	 * Names the file that holds the encrypted record of a pay result awaiting push, e.g. channel
	 * "12" and game "wd" give "12_wd_order.txt".
	 */
	private String mOrderSaveFileName;

	/**
	 * Reads channel and game identity from properties and the API paths from SdkConfigManager;
	 * only the pay order path has a built-in fallback, so mPayNotifyUrl may stay empty.
	 */
	public ChannelSdkBase(Activity activity, String channelName) {
		mActivity = activity;
		mChannelName = channelName;
		mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
		mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
		mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
		mPayProxy = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_PAY_PROXY);
		mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi("loginVerify");
		mPayOrderUrl = SdkConfigManager.getInstanse().getUrlApi("payOrder");
		if (TextUtils.isEmpty(mPayOrderUrl)) {
			mPayOrderUrl = "/terrace/notify_back!payRecord.action";
		}
		mPayNotifyUrl = SdkConfigManager.getInstanse().getUrlApi("payNotify");
		mOrderSaveFileName = mChannelNo + "_" + mGame + "_order.txt";
	}

	/**
	 * Swaps the Activity used for dialogs, toasts and resource lookups; the handler and its
	 * pending messages stay as they are.
	 */
	public void changeContext(Activity activity) {
		mActivity = activity;
	}

	// 初始化
	public abstract void init();

	// 快速登录标识
	public boolean isFastLogin() {
		// Returning true adds serial and media to the verify params and routes login messages
		// through mPritatixHandler.
		return false;
	}

	public void onNewIntent(Intent intent) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	public void onRestart() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public abstract void doSdkLogin(IPritaTixCallback pritaTixCallback);

	public abstract void doSdkLogout(IPritaTixCallback pritaTixCallback);

	public void doSdkAutoLogin(IPritaTixCallback pritaTixCallback) {
	}

	public void doSdkWxLogin(IPritaTixCallback pritaTixCallback) {
	}
	
	public void doSdkQqLogin(IPritaTixCallback pritaTixCallback) {
	}

	/**
	 * Marks the login as a bind before delegating, so the same doSdkLogin path serves both flows.
	 */
	public void doSdkBindAccount(IPritaTixCallback pritaTixCallback) {
		mAction = BIND_ACTION;
		doSdkLogin(pritaTixCallback);
	}

	public void doSdkSwitchAccount(IPritaTixCallback pritaTixCallback) {
		mAction = LOGIN_ACTION;
		doSdkLogin(pritaTixCallback);
	}

	public abstract void doSdkPay(String payParams, IPritaTixCallback pritaTixCallback);
	
	public void doSdkPay(Map data) {
	}

	public abstract void doSdkQuit(IPritaTixCallback pritaTixCallback);

	public void doSdkAccountCenter() {
	}

	/**
	 * Hook run on the handler thread for message 5, before the callbacks; the bundle is empty when
	 * paySuccessNotify sent the message.
	 */
	protected void onPaySuccess(Bundle bundle) {
	}

	/**
	 * Hook run when the user declines to retry a failed push, just before failure message 6 is
	 * sent.
	 */
	protected void onCancelPayNotify() {
	}

	public void createRoleReport(String userId) {
	}

	public void levelUpReport(String userId) {
	}

	public void loginReport(String userId) {
	}

	// 验证参数
	public Map<String, Object> getVerifyParams() {
		// Base login verify fields; the caller formats them, for example with loginFormat.
		Map<String, Object> verifyParams = new HashMap<String, Object>();
		verifyParams.put("channelNo", mChannelNo);
		verifyParams.put("game", mGame);
		if (isFastLogin()) {
			verifyParams.put("serial", PhoneUtil.getUniqueSerial(mActivity));
			verifyParams.put("media", PropertiesUtil.getPropertiesValue("media"));
		}
		return verifyParams;
	}

	// 支付参数
	public Map<String, Object> getPayParams(String alldata) {
		Map<String, Object> data = new HashMap<String, Object>();
		try {
			// Gson turns JSON numbers into Double, so money 6 arrives as 6.0 and 6.9 becomes 6
			// after intValue; unparsable input returns null.
			data = new Gson().fromJson(alldata, data.getClass());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Map<String, Object> payParams = new HashMap<String, Object>();
		String channelNo = mChannelNo;
		String game = mGame;
		payParams.put("channelNo", channelNo);
		payParams.put("game", game);
		payParams.put("imei", PhoneUtil.getImei(mActivity));
		payParams.put("apkSign", SdkConfigManager.getInstanse().getApkSign());
		payParams.put("apkSize", ApkUtil.getApkSize(mActivity));
		int money = Double.valueOf(String.valueOf(data.get("money"))).intValue();
		mAmount = String.valueOf(money);
		payParams.put("amount", money);  //金额(整数)
		if (data.get("currency") != null) {
			mCurrency = String.valueOf(data.get("currency"));
		} else {
			mCurrency = "CNY";
		}
		payParams.put("currency", mCurrency); //币种类型

		// The signature is the MD5 of channel, game, order id and integer amount joined by "#"
		// with a fixed key string at the end, e.g. "12#wd#A1#6#" followed by the key.
		String sign = MD5Util.getMD5(channelNo + "#" + game + "#" + data.get("orderId") + "#" + payParams.get("amount") + "#KEY_PLACEHOLDER");
		payParams.put("sign", sign); //签名

		String userId = null;
		if (data.get("userId") != null) {
			userId = String.valueOf(data.get("userId"));
		}
		// The game's user id wins; only when it is empty does the logged-in user's id fill in.
		if (StringUtil.isEmpty(userId) && mLoginUser != null) {
			payParams.put("userId", mLoginUser.getUserId());
		} else {
			payParams.put("userId", userId);
		}
		payParams.put("roleId", StringUtil.isEmpty(String.valueOf(data.get("roleId"))) ? "1" : data.get("roleId"));//角色ID
		payParams.put("roleName", StringUtil.isEmpty(String.valueOf(data.get("roleName"))) ? "1" : data.get("roleName"));//角色名称
		payParams.put("gameOrderNo", data.get("orderId"));//游戏方订单编号
		// Records the game order for the success callback and the saved resend record.
		mGameOrder = payParams.get("gameOrderNo").toString();
		payParams.put("gameArea", !StringUtil.isEmpty(String.valueOf(data.get("zoneId"))) ? data.get("zoneId") : "1");
		payParams.put("notifyUrl", data.get("notifyUri"));//异步通知地址
		payParams.put("productId", data.get("productId"));//产品编号
		// Game "wd" always gets a fixed product name, ignoring the game's value; other games fall
		// back to a resource string when productName is empty.
		if ("wd".equals(game)) {
			payParams.put("productName", "金元宝");//产品名称
		} else {
			if (data.get("productName") != null && !"".equals(data.get("productName"))) {
				payParams.put("productName", data.get("productName"));//产品名称
			} else {
				payParams.put("productName", ResUtil.getString(mActivity, "lt_product_name"));//产品名称
			}
		}
		if (data.get("extInfo") != null && !"".equals(data.get("extInfo"))) {
			// Escapes double quotes, e.g. {"a":1} becomes {\"a\":1}, so the value can sit inside a
			// quoted JSON string.
			String extinfo = String.valueOf(data.get("extInfo")).replaceAll("\"", "\\\\\"");
			data.put("extInfo", extinfo);
		}
		payParams.put("extInfo", data.get("extInfo"));//扩展字段
		payParams.put("ratio", data.get("ratio"));//比率

		return payParams;
	}

	// 支付参数海外使用
	public Map<String, Object> getPayForeignParams(String alldata) {
		Map<String, Object> data = new HashMap<String, Object>();
		try {
			data = new Gson().fromJson(alldata, data.getClass());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Map<String, Object> payParams = new HashMap<String, Object>();
		String channelNo = mChannelNo;
		String game = mGame;
		payParams.put("channelNo", channelNo);
		payParams.put("game", game);
		payParams.put("imei", PhoneUtil.getImei(mActivity));
		payParams.put("apkSign", SdkConfigManager.getInstanse().getApkSign());
		payParams.put("apkSize", ApkUtil.getApkSize(mActivity));
		int money = Double.valueOf(String.valueOf(data.get("money"))).intValue();
		mAmount = String.valueOf(money);
		payParams.put("amount", money);  //金额(整数)
		if (data.get("currency") != null) {
			mCurrency = String.valueOf(data.get("currency"));
		} else {
			mCurrency = "HKD";
		}
		payParams.put("currency", mCurrency); //币种类型
		
		String userId = null;
		if (data.get("userId") != null) {
			userId = String.valueOf(data.get("userId"));
		}
		if (StringUtil.isEmpty(userId) && mLoginUser != null) {
			payParams.put("sid", mLoginUser.getUserId());
		} else {
			payParams.put("sid", userId);
		}

		String sign = MD5Util.getMD5(channelNo + "#" + game + "#" + data.get("orderId") + "#" + payParams.get("amount") + "#" + payParams.get("sid") + "#KEY_PLACEHOLDER");
		payParams.put("sign", sign); //签名

		payParams.put("roleId", data.get("roleId"));//角色ID
		payParams.put("roleName", data.get("roleName"));//角色名称
		payParams.put("gameOrderNo", data.get("orderId"));//游戏方订单编号
		mGameOrder = payParams.get("gameOrderNo").toString();
		payParams.put("gameArea", data.get("zoneId"));
		payParams.put("notifyUrl", data.get("notifyUri"));//异步通知地址
		if (data.get("extInfo") != null && !"".equals(data.get("extInfo"))) {
			String extinfo = String.valueOf(data.get("extInfo")).replaceAll("\"", "\\\\\"");
			data.put("extInfo", extinfo);
		}
		payParams.put("extInfo", data.get("extInfo"));//扩展字段
		Object products = data.get("productId");
		payParams.put("productId", products);
		// A missing productId makes the whole result null, so null here means either bad JSON or
		// no product.
		if (products == null) {
			payParams = null;
		}
		return payParams;
	}

	public UserBean getLoginUser() {
		return mLoginUser;
	}

	// 登录验证
	public void loginVerify(String data, IChannelLoginData iChannelLoginData) {
		// The progress dialog is replaced on the UI thread; the verify request itself runs on
		// LoginVerifyThread, so this may be called from any thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				ProgressUtil.dismiss();
				ProgressUtil.show(mActivity, ResUtil.getString(mActivity, "lt_wait_verify_msg"), null);
			}
		});
		new LoginVerifyThread(data, iChannelLoginData).start();
	}

	// 生成支付订单号
	public void generateOrder(String data, IChannelPayData iChannelPayData) {
		long now = new Date().getTime();
		// With mPayTimeout 10000, a call 4000 ms after the last order while isPaying is true is
		// dropped; after 12000 ms it goes ahead even though isPaying is still set.
		if (isPaying && now - mLastPayTime < mPayTimeout) {
			return;
		}
		mLastPayTime = now;
		isPaying = true;		

		// With a nonzero notify type, pending pushes are handled first; PayThread starts only if
		// payNotify2Server calls payAction, which it does only when nothing is left to push.
		if (mPayNotifyType != 0) {
			payNotify2Server(null, null, 3, new Callable() {
				@Override
				public void call(Object obj) {
					new PayThread(data, iChannelPayData).start();
				}
			});
		} else {
			new PayThread(data, iChannelPayData).start();
		}
	}

	/**
	 * Runs on the handler thread for message 3 with the IChannelPayData bundle plus pritatixNo;
	 * the subclass then starts the channel payment and reports its outcome.
	 */
	public abstract void doChannelPay(Bundle bundle);

	public void setCallBackService(CallBackService callBackService) {
		mCallBackService = callBackService;
	}

	/**
	 * Shows the real-name dialog; submitting posts the name and id card on a new thread, answering
	 * with message 13 (toast) on failure or 14 (login again) on success, while cancelling either
	 * finishes the login or fails it.
	 */
	public void bindIdCard(String userId, String game, String channelNo, Bundle bundle) {
		final String guideType = bundle.getString("guideRealName", "");

		final RealNameAuthorityDialog authorityDialog = RealNameAuthorityDialog.getInstance();
		FragmentManager fragmentManager = mActivity.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(authorityDialog, "realNameDialog");
		transaction.commitAllowingStateLoss();

		authorityDialog.setEventListener(new RealNameAuthorityDialog.OnEventListener() {
			@Override
			public void onSubmit(final String realName, final String idCard) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The token signs the bound fields with a fixed key string, and the
						// backend checks it against the same values sent in params.
						String token = SignUtil.genSign("KEY_PLACEHOLDER", channelNo, game, idCard, realName, userId);
						String params = "sid=" + userId + "&channelNo=" + channelNo + "&game=" + game + "&realName=" + realName + "&idCard=" + idCard + "&token=" + token;
						String url = SdkConfigManager.getInstanse().getLoginUrl() + "/sdk/channel/bind_idcard";

						String result = HttpUtil.httpPost(url, params, 5000);

						// One message object serves every failure branch; success sends message 14
						// instead.
						Message msg = mHandler.obtainMessage(13);
						if (TextUtils.isEmpty(result)) {
							msg.obj = "实名认证失败，请重试";
							mHandler.sendMessage(msg);
							return;
						}
						BaseIntBean baseIntBean = JsonUtil.fromJson(result, BaseIntBean.class);
						if (baseIntBean == null) {
							msg.obj = "实名认证失败，请重试（数据解析异常）";
							mHandler.sendMessage(msg);
							return;
						}
						// Any nonzero status is a refusal, and the backend's message is shown as
						// the toast text.
						if (baseIntBean.getStatus() != 0) {
							msg.obj = baseIntBean.getMessage();
							mHandler.sendMessage(msg);
							return;
						}
						authorityDialog.dismissAllowingStateLoss();
						// Message 14 calls doSdkLogin again, so after binding the user goes
						// through login afresh.
						mHandler.sendEmptyMessage(14);
					}
				}).start();
			}

			@Override
			public void onCancel() {
				// For the GUIDE type, cancelling still completes the login: removing guideRealName
				// makes handler case 0 fall back to NON_EXECUTE and not reopen this dialog. Other
				// types report login failure.
				if (GuideType.GUIDE.getType().equals(guideType)) {
					Message msg = mHandler.obtainMessage(0);
					bundle.remove("guideRealName");// 去掉实名认证类型传递
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}

	public void onLoginSuccess(Bundle bundle) {
	}

	public void onLoginFail(Bundle bundle) {
	}

	public void loginSuccessNotify(Bundle bundle) {
		// May be called from a worker thread; obtainMessage picks the target handler, and
		// sendToTarget queues the message there.
		Message msg = obtainMessage();
		msg.what = 0;
		msg.setData(bundle);
		msg.sendToTarget();
	}

	public void loginFailNotify(String status, String memo) {
		// Status and memo travel in the bundle; handler case 2 falls back to "2" and a default
		// memo when either is missing.
		Message msg = obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("status", status);
		bundle.putString("memo", memo);
		msg.what = 2;
		msg.setData(bundle);
		msg.sendToTarget();
	}

	public void loginFailNotify(int status, String memo) {
		Message msg = obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("status", String.valueOf(status));
		bundle.putString("memo", memo);
		msg.what = 2;
		msg.setData(bundle);
		msg.sendToTarget();
	}
	
	public void payFailNotify(String resultMsg) {
		// Message 6 shows the generic failure text when resultMsg is empty, and clears isPaying.
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("resultMsg", resultMsg);
		msg.what = 6;
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/**
	 * Order-creation failure: the code rides in arg1 and case 4 appends it, e.g. "order failed"
	 * with -3 becomes "order failed:-3".
	 */
	private void payFailNotify(int status, String resultMsg) {
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		msg.what = 4;
		bundle.putString("resultMsg", resultMsg);
		msg.setData(bundle);
		msg.arg1 = status;
		mHandler.sendMessage(msg);
	}

	public void paySuccessNotify() {
		// Sends an empty bundle, so the success JSON comes only from the stored amount, currency
		// and order fields, with no reportData merged.
		mHandler.sendEmptyMessage(5);
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * constructed this object. Codes: 0 login success, 2 login failure, 3 order ready, 4 order
	 * failure, 5 pay success, 6 pay failure, 7 logout, 8 quit, 13 toast, 14 login again.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 登录
				ProgressUtil.dismiss();
				Bundle bundle = msg.getData();
				if (mLoginUser == null) {
					mLoginUser = new UserBean();
				}
				String userId = bundle.getString("sid");
				// Bundle.getString returns the default for a missing key and for a null value, so
				// a login without guideRealName counts as NON_EXECUTE.
				String guideRealName = bundle.getString("guideRealName", GuideType.NON_EXECUTE.getType());
				// Any other guide type stops the login here and opens the real-name dialog;
				// mLoginUser exists but is left unfilled until the login is completed.
				if (!GuideType.NON_EXECUTE.getType().equals(guideRealName)) {
					bindIdCard(userId, mGame, mChannelNo, bundle);
					return;
				}
				mLoginUser.setUserId(userId);
				mLoginUser.setToken(bundle.getString("token"));
				mLoginUser.setGame(mGame);
				mLoginUser.setChannelNo(mChannelNo);
				// The subclass hook runs after mLoginUser is filled and before the JSON callbacks.
				onLoginSuccess(bundle);
				LoginBackBean backBean = new LoginBackBean();
				String adult = bundle.getString("adult");
				if (!TextUtils.isEmpty(adult)) {
					mLoginUser.setAdult(adult);
					backBean.setAdult(adult);
				}
				String age = bundle.getString("age");
				if (!TextUtils.isEmpty(age)) {
					backBean.setAge(age);
				}
				backBean.setToken(bundle.getString("token"));
				backBean.setGame(mGame);
				backBean.setChannelNo(mChannelNo);
				backBean.setUserId(bundle.getString("sid"));
				// Status is "1" for a normal login, or another backend type such as "9" for an
				// abnormal account.
				backBean.setStatus(bundle.getString("status"));
				backBean.setType(bundle.getString("type", ""));
				backBean.setMemo(ResUtil.getString(mActivity, "lt_login_success_msg"));
				String loginJson = backBean.objToStr();
				BaseUtil.logDebugMsg(ConstantUtil.TAG, loginJson);
				if (mCallBackService != null) {
					mCallBackService.loginCallBack(loginJson, mIPritaTixCallback);
				}
				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.loginCallBack(loginJson);
				}
				break;

			case 2:// 登录失败
				ProgressUtil.dismiss();
				Bundle data = msg.getData();
				onLoginFail(data);
				// Missing fields fall back to status "2" and a default failure memo.
				String status = data.getString("status", "2");
				String memo = data.getString("memo", "登录失败");
				LoginBackBean bean = new LoginBackBean();
				bean.setStatus(status);
				bean.setMemo(memo);
				String loginFailJson = bean.objToStr();
				BaseUtil.logDebugMsg(ConstantUtil.TAG, loginFailJson);
				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.loginCallBack(loginFailJson);
				}
				break;

			case 3:
				doChannelPay(msg.getData());
				// The pay tip is dismissed only after doChannelPay has started the channel
				// payment.
				ProgressUtil.dismissPayTip();
				break;

			case 4:
				ProgressUtil.dismissPayTip();
				Bundle orderFailData = msg.getData();

				PayBackBean orderFailBean = new PayBackBean();
				orderFailBean.setStatus("2");
				// The error code from arg1 is appended to the message, e.g. "...:-3".
				orderFailBean.setResultMsg(orderFailData.getString("resultMsg") + ":" + msg.arg1);

				String orderFailJson = orderFailBean.objToStr();
				BaseUtil.logDebugMsg(ConstantUtil.TAG, orderFailJson);
				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.payCallBack(orderFailJson);
				}

				// Clearing the flag lets the next generateOrder through without waiting for
				// mPayTimeout.
				isPaying = false;
				break;

			case 5:
				ProgressUtil.dismissPayTip();

				Bundle paySuccessData = msg.getData();
				onPaySuccess(paySuccessData);

				PayBackBean paySuccessBean = new PayBackBean();
				paySuccessBean.setStatus("1");
				paySuccessBean.setPritatixNo(mPritatixNo);
				paySuccessBean.setMoney(mAmount);
				paySuccessBean.setCurrency(mCurrency);
				paySuccessBean.setGameOrder(mGameOrder);

				paySuccessBean.setResultMsg(ResUtil.getString(mActivity, "lt_pay_success_msg"));
				String callbackJson = paySuccessBean.objToStr();
				String payUserMsg = callbackJson;
				BaseUtil.logDebugMsg(ConstantUtil.TAG, payUserMsg);
				if (mCallBackService != null) {
					String reportData = paySuccessData.getString("reportData");
					if (!TextUtils.isEmpty(reportData)) {
						// Merges reportData into the service copy by turning "}" into "," and
						// dropping reportData's leading "{", e.g. {"status":"1"} with {"x":2}
						// gives {"status":"1","x":2}.
						payUserMsg = payUserMsg.replace("}", ",") + reportData.substring(1);
					}
					mCallBackService.payCallBack(payUserMsg, mIPritaTixCallback);
				}
				// The game callback gets the unmerged JSON.
				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.payCallBack(callbackJson);
				}

				isPaying = false;
				break;

			case 6:
				ProgressUtil.dismissPayTip();
				Bundle payFailData = msg.getData();

				String payFailMsg = ResUtil.getString(mActivity, "lt_pay_fail_msg");
				// Falls back to the generic pay failure text when no resultMsg arrives, as with
				// showPayNotifyFailDialog or doPayNotify without a message.
				if (payFailData != null && !TextUtils.isEmpty(payFailData.getString("resultMsg"))) {
					payFailMsg = payFailData.getString("resultMsg");
				}

				PayBackBean payFailBean = new PayBackBean();
				payFailBean.setStatus("2");
				payFailBean.setResultMsg(payFailMsg);

				String payFailJson = payFailBean.objToStr();
				BaseUtil.logDebugMsg(ConstantUtil.TAG, payFailJson);
				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.payCallBack(payFailJson);
				}

				isPaying = false;
				break;

			case 7:// 注销用户账号
				ProgressUtil.dismiss();
				LoginBackBean logoutBean = new LoginBackBean();
				Bundle logoutData = msg.getData();
				if (logoutData != null && !TextUtils.isEmpty(logoutData.getString("status"))) {
					logoutBean.setStatus(logoutData.getString("status"));
				} else {
					logoutBean.setStatus("1");
				}
				if (logoutData != null && !TextUtils.isEmpty(logoutData.getString("memo"))) {
					logoutBean.setMemo(logoutData.getString("memo"));
				} else {
					logoutBean.setMemo(ResUtil.getString(mActivity, "lt_logout_success_msg"));
				}
				// The login user is dropped only when the logout status is "1", which is also the
				// default when none is given.
				if ("1".equals(logoutBean.getStatus())) {
					mLoginUser = null;
				}

				String logoutJson = logoutBean.objToStr();
				BaseUtil.logDebugMsg(ConstantUtil.TAG, logoutJson);
				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.loginOutCallBack(logoutJson);
				}

				break;

			case 8:// 退出游戏
				LoginBackBean quitBean = new LoginBackBean();
				Bundle quitData = msg.getData();
				if (quitData != null && !TextUtils.isEmpty(quitData.getString("status"))) {
					quitBean.setStatus(quitData.getString("status"));
				} else {
					quitBean.setStatus("1");
				}
				if (quitData != null && !TextUtils.isEmpty(quitData.getString("memo"))) {
					quitBean.setMemo(quitData.getString("memo"));
				} else {
					quitBean.setMemo(ResUtil.getString(mActivity, "lt_quit_success_msg"));
				}

				String quitJson = quitBean.objToStr();
				BaseUtil.logDebugMsg(ConstantUtil.TAG, quitJson);
				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.quitCallBack(quitJson);
				}
				break;
			case 13:
				// Shows the real-name binding error sent from bindIdCard's worker thread.
				Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 14:
				doSdkLogin(mIPritaTixCallback);
				break;
			}
		}
	};

	/**
	 * Joins entries as key=value pairs with "&" in the map's iteration order, without URL
	 * encoding, e.g. channelNo=12&game=wd.
	 */
	protected String loginFormat(Map<String, Object> map) {
		StringBuffer sb = new StringBuffer("");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (!"".equals(sb.toString())) {
				sb.append("&");
			}
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(String.valueOf(entry.getValue()));
		}
		return sb.toString();
	}

	protected String payFormat(Map<String, Object> map) {
		// Quotes every value as a string and URL-encodes only roleName and extInfo, e.g. amount 6
		// and roleName "A B" give params={"amount":"6","roleName":"A+B"}.
		StringBuffer sb = new StringBuffer("params={");
		try {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (sb.toString().equals("params={")) {
					sb.append("\"");
				} else {
					sb.append(",\"");
				}
				sb.append(entry.getKey());
				sb.append("\"");
				sb.append(":\"");
				if ("roleName".equals(entry.getKey()) || "extInfo".equals(entry.getKey())) {
					sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
				} else {
					sb.append(String.valueOf(entry.getValue()));
				}
				sb.append("\"");
			}
		} catch (Exception e) {
			e.printStackTrace();
			sb.append("\"");
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Fast-login mode sends to the static mPritatixHandler and tags obj with the channel name;
	 * otherwise it uses mHandler.
	 */
	protected Message obtainMessage() {
		Message msg = null;
		if (isFastLogin() && mPritatixHandler != null) {
			msg = mPritatixHandler.obtainMessage();
			msg.obj = mChannelName;
		} else {
			msg = mHandler.obtainMessage();
		}
		return msg;
	}

	public String getPayProxy() {
		return mPayProxy;
	}

	public int getChannelType() {
		return mChannelType;
	}

	public void setHandler(Handler handler) {
		// Replacing the handler moves every later message, pay results included, to the new
		// handler, and the built-in handling above stops running.
		mHandler = handler;
	}

	public static void setPritatixHandler(Handler pritatixHandler) {
		mPritatixHandler = pritatixHandler;
	}

	public void setIsPaying(boolean paying) {
		isPaying = paying;
	}

	public void setPritaTixCallback(IPritaTixCallback pritaTixCallback) {
		this.mIPritaTixCallback = pritaTixCallback;
	}

	/**
	 * Posts the verify body to the login URL with a 25 s timeout. Failure codes: -3 for no
	 * response or a null hook result, -4 for an empty, unparsable or tokenless message, -5 for a
	 * legacy-mode type other than "1".
	 */
	class LoginVerifyThread extends Thread {
		private String mParams;
		private IChannelLoginData mIChannelLoginData;
		
		public LoginVerifyThread(String params, IChannelLoginData iChannelLoginData) {
			mParams = params;
			mIChannelLoginData = iChannelLoginData;
		}

		@Override
		public void run() {
			String loginUrl = SdkConfigManager.getInstanse().getLoginUrl() + mLoginVerifyUrl;
			BaseBean baseBean = HttpUtil.httpPostJson(BaseBean.class, loginUrl, mParams, 25000);
			if (baseBean == null) {
				loginFailNotify(-3, ResUtil.getString(mActivity, "lt_data_format_msg"));
			} else {
				// Success is the literal "success" or BaseConstantUtil.STATUS_SUCCESS; anything
				// else takes the failure branch below.
				if ("success".equals(baseBean.getStatus()) || BaseConstantUtil.STATUS_SUCCESS.equals(baseBean.getStatus())) {
					String message = baseBean.getMessage();
					if (TextUtils.isEmpty(message)) {
						loginFailNotify(-4, ResUtil.getString(mActivity, "lt_login_error_msg"));
					} else {
						Map<String, String> msdkData = null;
						try {
							msdkData = new Gson().fromJson(message, Map.class);
						} catch (Exception e) {
						}
						if (msdkData == null) {
							loginFailNotify(-4, ResUtil.getString(mActivity, "lt_login_error_msg"));
						} else {
							Bundle bundle = null;
							if (mIChannelLoginData != null) {
								bundle = mIChannelLoginData.onLoginVerify(msdkData);
								if (bundle == null) {
									loginFailNotify(-3, ResUtil.getString(mActivity, "lt_data_format_msg"));
									return;
								}
							} else {
								bundle = new Bundle();
							}

							// Type "9" is reported through the success path with status 9 and
							// skips the token check.
							if ("9".equals(baseBean.getType())) {//账户异常
								bundle.putString("status", baseBean.getType());
								loginSuccessNotify(bundle);
							} else {
								message = msdkData.get("token");
								if (TextUtils.isEmpty(message)) {
									loginFailNotify(-4, ResUtil.getString(mActivity, "lt_login_error_msg"));
								} else {
									bundle.putString("token", msdkData.get("token"));
									bundle.putString("timestamp", msdkData.get("timestamp"));
									bundle.putString("adult", msdkData.get("auth"));
									bundle.putString("age", msdkData.get("age"));
									bundle.putString("guideRealName", msdkData.get("guideRealName"));
									if (mResponseType != 0) {
										bundle.putString("priority", String.valueOf(msdkData.get("priority")));//支付优先级
									}
									// In legacy mode (mResponseType 0) only type "1" counts as a
									// good login.
									if (mResponseType == 0 && !"1".equals(baseBean.getType())) {
										loginFailNotify(-5, ResUtil.getString(mActivity, "lt_login_error_msg"));
									} else {
										// The backend type becomes the status, or "1" when the
										// type is blank.
										bundle.putString("status", !TextUtils.isEmpty(baseBean.getType()) ? baseBean.getType() : "1");
										loginSuccessNotify(bundle);
									}
								}
							}
						}
					}
				} else {
					if (mResponseType == 0) {
						// In legacy mode the backend's type and message go out unchanged as status
						// and memo.
						loginFailNotify(baseBean.getType(), baseBean.getMessage());
					} else {
						// In fast login, status 10012 with a known user asks mPritatixHandler
						// (message 10, action create) to create a role; obtainMessage routes there
						// because both conditions hold.
						if (isFastLogin() && "10012".equals(baseBean.getStatus()) && mLoginUser != null && mPritatixHandler != null) {
							// 游戏角色不存在，创建账号角色，创建成功后重新登录
							Bundle bundle = new Bundle();
							bundle.putString("action", "create");
							bundle.putString("cid", mLoginUser.getCid());
							bundle.putInt("channelType", mLoginUser.getChannelType());
							Message msg = obtainMessage();
							msg.what = 10;
							msg.setData(bundle);
							msg.sendToTarget();
							return;
						}
						String tip = ResUtil.getErrorcodeString(mActivity, baseBean.getStatus());
						if (TextUtils.isEmpty(tip)) {
							loginFailNotify(baseBean.getType(), baseBean.getMessage());
						} else {
							// The error template's "XXX" becomes the login verify text, followed
							// by the message or, if empty, the status in parentheses, e.g.
							// "...(10012)".
							String result = tip.replace("XXX", ResUtil.getString(mActivity, "lt_login_verify_text"));
							if (TextUtils.isEmpty(baseBean.getMessage())) {
								result += "(" + baseBean.getStatus() + ")";
							} else {
								result += "(" + baseBean.getMessage() + ")";
							}
							loginFailNotify("2", result);
						}
					}
				}
			}
		}
	}

	/**
	 * Posts the order params to the pay URL with a 5 s timeout; on success it needs a pritatixNo,
	 * stores it in mPritatixNo, and sends message 3 so doChannelPay runs on the handler thread.
	 */
	class PayThread extends Thread {
		private String mParams;
		private IChannelPayData mIChannelPayData;
		public PayThread(String params, IChannelPayData iChannelPayData) {
			mParams = params;
			mIChannelPayData = iChannelPayData;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void run() {
			// The wait tip is shown on the UI thread because this runs on the worker.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, "lt_wait_order_msg"));
				}
			});

			BaseUtil.logDebugMsg(ConstantUtil.TAG, mParams);

			String payOrderUrl = SdkConfigManager.getInstanse().getPayUrl() + mPayOrderUrl;
			BaseBean baseBean = HttpUtil.httpPostJson(BaseBean.class, payOrderUrl, mParams, 5000);

			if (baseBean == null) {
				payFailNotify(-3, ResUtil.getString(mActivity, "lt_data_format_msg"));
			} else {
				if ("success".equals(baseBean.getStatus()) || BaseConstantUtil.STATUS_SUCCESS.equals(baseBean.getStatus())) {
					String message = baseBean.getMessage();
					if (TextUtils.isEmpty(message)) {
						payFailNotify(-4, ResUtil.getString(mActivity, "lt_order_fail_msg"));
					} else {
						Map<String, String> msdkData = null;
						try {
							msdkData = new Gson().fromJson(message, Map.class);
						} catch (Exception e) {
						}
						if (msdkData == null) {
							payFailNotify(-4, ResUtil.getString(mActivity, "lt_order_fail_msg"));
						} else {
							Bundle bundle = null;
							if (mIChannelPayData != null) {
								bundle = mIChannelPayData.onGenerateOrder(msdkData);
								if (bundle == null) {
									payFailNotify(-3, ResUtil.getString(mActivity, "lt_data_format_msg"));
									return;
								}
							} else {
								bundle = new Bundle();
							}
							message = msdkData.get("pritatixNo");
							if (TextUtils.isEmpty(message)) {
								payFailNotify(-4, ResUtil.getString(mActivity, "lt_order_fail_msg"));
							} else {
								mPritatixNo = message;
								bundle.putString("pritatixNo", mPritatixNo);
								Message msg = mHandler.obtainMessage();
								msg.setData(bundle);
								msg.what = 3;
								mHandler.sendMessage(msg);
							}
						}
					}
				} else {
					if (mResponseType == 0) {
						int errorcode = 0;
						try {
							// A non-numeric type leaves the code at 0, so case 4 shows ":0".
							errorcode = Integer.parseInt(baseBean.getType());
						} catch (Exception e) {
						}
						payFailNotify(errorcode, baseBean.getMessage());
					} else {
						// Same template lookup as login, with the order text in place of "XXX";
						// the code is always 0 here.
						String tip = ResUtil.getErrorcodeString(mActivity, baseBean.getStatus());
						if (TextUtils.isEmpty(tip)) {
							payFailNotify(0, baseBean.getMessage());
						} else {
							String result = tip.replace("XXX", ResUtil.getString(mActivity, "lt_pay_order_text"));
							result += "(" + baseBean.getMessage() + ")";
							payFailNotify(0, result);
						}
					}
				}
			}
		}
	}

	// 获取渠道额外信息
	public void getChannelExtInfo(String params, Callable<String> extInfoAction) {
	}

	/**
	 * 查询渠道余额
	 */
	protected Map<String, String> channelBalanceQuery() {
		// Returning null means no balance to push, and payNotify2Server then calls payAction; an
		// override returns a map with "params" and "reportData" to push.
		return null;
	}

	public void showPayNotifyFailDialog() {
		// Confirm reloads the saved record and tries the push three more times; cancel runs the
		// hook and sends failure message 6, which clears isPaying.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(ResUtil.getString(mActivity, "lt_hint_text"));
		builder.setMessage(ResUtil.getString(mActivity, "lt_ask_pay_try_again_msg"));
		builder.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				payNotify2Server(null, null, 3, null);
			}
		});
		builder.setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onCancelPayNotify();
				mHandler.sendEmptyMessage(6);
			}
		});
		builder.create().show();
	}

	/**
	 * With params, the result is saved encrypted and then pushed; with null params, a saved record
	 * is reloaded, or the channel balance is queried when mPayNotifyType is 2. Pushes run on a new
	 * thread, up to times attempts.
	 */
	protected void payNotify2Server(final String params, final String reportData, final int times, final Callable payAction) {
		String payParams = params;
		String payReportData = reportData;
		if (!TextUtils.isEmpty(params)) {
			// Quotes in params and reportData are escaped so both nest as string values in the
			// saved JSON record.
			String text = String.format("{\"params\":\"%s\",\"reportData\":\"%s\",\"pritatixNo\":\"%s\",\"amount\":\"%s\",\"currency\":\"%s\",\"gameOrder\":\"%s\"}", params.replace("\"", "\\\""), reportData.replace("\"", "\\\""), mPritatixNo, mAmount, mCurrency, mGameOrder);
			try {
				FileUtil.savePritatixData(DesUtil.encrypt(text, "KEY_PLACEHOLDER"), mOrderSaveFileName);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed save is only logged; the push still goes ahead, but nothing is on disk
				// for a later retry.
				FileLogUtil.writeLog("vendorSdk/payLog.txt", String.format("%s %s_%s 保存支付成功订单失败：%s, %s", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, e.getMessage(), params));
			}
			ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, "lt_wait_order_msg"));
		} else {
			try {
				String pritatixData = FileUtil.loadPritatixData(mOrderSaveFileName);
				if (!TextUtils.isEmpty(pritatixData)) {
					String text = DesUtil.decrypt(pritatixData, "KEY_PLACEHOLDER");
					Map<String, String> msdkData = new Gson().fromJson(text, Map.class);
					// Restoring the pay fields lets the success JSON from this resend carry the
					// saved order's amount, currency and numbers.
					payParams = msdkData.get("params");
					payReportData = msdkData.get("reportData");
					if (TextUtils.isEmpty(payParams)) {
						// A record without params is deleted as unusable.
						FileUtil.deletePritatixFile(mOrderSaveFileName);
					} else {
						mPritatixNo = msdkData.get("pritatixNo");
						mAmount = msdkData.get("amount");
						mCurrency = msdkData.get("currency");
						mGameOrder = msdkData.get("gameOrder");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An unreadable record is deleted, so it is not reloaded on every call.
				FileUtil.deletePritatixFile(mOrderSaveFileName);
				FileLogUtil.writeLog("vendorSdk/payLog.txt", String.format("%s %s_%s 获取重推订单异常：%s", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, e.getMessage()));
			}
			if (TextUtils.isEmpty(payParams)) {
				// With nothing saved, payAction runs at once on the calling thread unless
				// mPayNotifyType 2 asks for a balance query first.
				if (mPayNotifyType != 2) {
					if (payAction != null) {
						payAction.call(null);
					}
					return;
				}
				ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, "lt_wait_query_balance_msg"));
			} else {
				ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, "lt_wait_no_finish_order_msg"));
			}
		}
		final String _params = payParams;
		final String _reportData = payReportData;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String[] finalData = new String[2];
				finalData[0] = _params;
				finalData[1] = _reportData;
				if (TextUtils.isEmpty(finalData[0])) {
					//查询渠道余额
					Map<String, String> data = channelBalanceQuery();
					if (data == null) {
						//没有需要推送的订单，继续后续操作
						if (payAction != null) {
							payAction.call(null);
						}
						return;
					}
					finalData[0] = data.get("params");
					finalData[1] = data.get("reportData");
				}

				// With times 3, three failed pushes in a row lead to the retry dialog; the first
				// success stops the loop.
				int nTimes = times;
				boolean result = false;
				String urlPrefix = SdkConfigManager.getInstanse().getPayUrl() + mPayNotifyUrl;
				while (nTimes > 0) {
					result = doPayNotify(finalData[0], urlPrefix, finalData[1]);
					if (result) {
						break;
					}
					nTimes--;
				}

				// After all attempts fail, the saved file stays, so the dialog's retry can reload
				// it.
				if (!result) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							ProgressUtil.dismissPayTip();
							showPayNotifyFailDialog();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Returns false, asking for another attempt, when there is no response, the status is empty or
	 * "error", or it is 20015. Otherwise it sends message 5 for success or 6 for any other status,
	 * deletes the saved record, and returns true.
	 */
	private boolean doPayNotify(final String params, String urlPrefix, String reportData) {
		Map<String, String> data = HttpUtil.httpPostJson(Map.class, urlPrefix, params, 5000);
		if (data == null) {
			return false;
		}
		String status = data.get(BaseConstantUtil.STATUS);
		if (TextUtils.isEmpty(status) || "error".equals(status)) {
			return false;
		}
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		if ("success".equals(status) || BaseConstantUtil.STATUS_SUCCESS.equals(status)) {
			if (!TextUtils.isEmpty(reportData)) {
				bundle.putString("reportData", reportData);
			}
			bundle.putString("money", mAmount);
			bundle.putString("currency", mCurrency);
			bundle.putString("pritatixNo", mPritatixNo);
			bundle.putString("gameOrder", mGameOrder);
			msg.what = 5;
			msg.setData(bundle);
		} else if ("20015".equals(status)) {//返回错误码20015时重新推送
			return false;
		} else {
			msg.what = 6;
			String errmsg = data.get("message");
			// Without a message, no bundle is attached and case 6 shows the generic failure text.
			if (errmsg != null) {
				bundle.putString("resultMsg", errmsg);
				bundle.putString("status", status);
				msg.setData(bundle);
			}
			String text = String.format("%s %s_%s 充值推送失败：%s, %s, %s", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, status, errmsg, params);
			FileLogUtil.writeLog("vendorSdk/payLog.txt", text);
			ExceptionReportUtil.saveLog(text);
		}
		mHandler.sendMessage(msg);
		FileUtil.deletePritatixFile(mOrderSaveFileName);
		return true;
	}

	public void setLoginVerifyUrl(String loginVerifyUrl) {
		mLoginVerifyUrl = loginVerifyUrl;
	}

	public void onDestroy() {
		// Pending results, including queued login or pay messages, are dropped and never reach the
		// callbacks.
		if (null != mHandler) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
