/*
 * Connects the SDK to Google Sign-In and to the Google Play in-app billing service, API version 3.
 * init sets the channel values and URLs, builds a GoogleApiClient that requests an ID token, and
 * binds the billing service; mServiceConn then fills mService. Login starts the sign-in activity
 * with RC_SIGN_IN, and onActivityResult hands the result to handleSignInResult, which verifies the
 * token or posts checkBind. Payment runs checkBillingSupport, then generateOrder, then
 * doChannelPay launches the purchase with request code 1001. That result is consumed and reported
 * to the server. mService is read from the main thread and from worker threads.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Play 用户操作类
 *
 */
public class GoogleplaySdkUser extends ChannelSdkBase {

	/**
	 * 商品类型：应用内商品
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * GoogleApiClient
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Set by mServiceConn on connect and cleared on disconnect. It is null until the asynchronous
	 * bind completes, which checkBillingSupport checks before each purchase.
	 */
	private IInAppBillingService mService;

	/**
	 * onActivityResult compares against this value. Purchases use 1001, so the two kinds of result
	 * never collide.
	 */
	private static int RC_SIGN_IN = 2;
	/**
	 * 登录验证api
	 */
	private final static String LOGIN_VERIFY_API = "googleplayLoginVerify";

	/**
	 * Static, shared by all instances, defaults to true and is changed only through setLoginType.
	 */
	private static boolean isFast = true;

	public GoogleplaySdkUser(Activity activity, String channelName) {
		super(activity, channelName);
	}

	@Override
	public void init() {
		mResponseType = 1;
		mPayNotifyType = 1;
		mChannelType = 1;

		// 初始化登录验证api
		if (SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) != null) {
			// A non-null configured entry overrides whatever value the base class already holds.
			mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API);
		}

		if (TextUtils.isEmpty(mLoginVerifyUrl)) {
			// Used when neither the config nor the base class supplied a login URL, including when
			// the configured string is empty.
			mLoginVerifyUrl = "/login/phoneLoginVerify/googleplayVerifySession.do";
		}

		if (TextUtils.isEmpty(mPayNotifyUrl)) {
			// Only a default is applied here. Unlike the login URL, there is no config lookup for
			// the notify path.
			mPayNotifyUrl = "/pay/googleplayNotifyBack.do";
		}

		// 获取GoogleApiClient
		String clientId = ResUtil.getString(mActivity, "google_sign_client_id");
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(clientId)
				.requestEmail()
				.build();

		// Built but not connected here. onStart connects it, and doSdkLogout connects it on
		// demand.
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();
		// Binding is asynchronous, so mService can still be null right after init returns.
		bindBillingService();

	}

	@Override
	public void changeContext(Activity activity) {
		// The billing binding belongs to the activity, so the old activity's binding is released
		// and it is redone whenever the activity changes.
		mActivity.unbindService(mServiceConn);
		super.changeContext(activity);
		bindBillingService();

	}

	/**
	 * 绑定支付服务
	 */
	private void bindBillingService() {
		// Android rejects implicit service intents, so the Play Store package is set explicitly.
		// BIND_AUTO_CREATE starts the service if needed, and mServiceConn receives the binder.
		Intent intent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		mActivity.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);

		BaseUtil.logDebugMsg(ConstantUtil.TAG, "bindBillingService");
	}

	@Override
	public void doSdkLogin(IPritaTixCallback callback) {
		if (callback != null) {
			mIPritaTixCallback = callback;
		}

		// The result returns through onActivityResult with RC_SIGN_IN, which also dismisses the
		// progress tip shown below.
		Intent googleIntent = Auth.GoogleSignInApi
				.getSignInIntent(mGoogleApiClient);
		mActivity.startActivityForResult(googleIntent, RC_SIGN_IN);

		// 打开显示等待框
		ProgressUtil.showTip(mActivity, ResUtil.getString(mActivity,
				"lt_wait_login_msg"));

	}

	@Override
	public void doSdkLogout(IPritaTixCallback callback) {
		if (callback != null) {
			mIPritaTixCallback = callback;
		}
		// Sign-out needs a connected client, so the work waits for onConnected. Each path
		// unregisters the callback so a later connect does not trigger another sign-out.
		GoogleApiClient.ConnectionCallbacks connCallback = new GoogleApiClient.ConnectionCallbacks() {

			@Override
			public void onConnectionSuspended(int cause) {
				mGoogleApiClient.unregisterConnectionCallbacks(this);
			}

			@Override
			public void onConnected(@Nullable Bundle connectionHint) {
				mGoogleApiClient.unregisterConnectionCallbacks(this);
				if (mGoogleApiClient.isConnected()) {
					// mLoginUser is cleared only when the sign-out result arrives asynchronously.
					// The disconnect below is issued right after the request.
					Auth.GoogleSignInApi.signOut(mGoogleApiClient)
							.setResultCallback(new ResultCallback<Status>() {
								@Override
								public void onResult(@NonNull Status status) {
									mLoginUser = null;
								}
							});

					mGoogleApiClient.disconnect();
				}
			}
		};
		// Registered before connect so that onConnected is not missed.
		mGoogleApiClient.registerConnectionCallbacks(connCallback);
		mGoogleApiClient.connect();

	}

	@Override
	public void doSdkQuit(IPritaTixCallback callback) {
		mIPritaTixCallback = callback;
		// Quit is handed to the base handler as message 8.
		Message msg = obtainMessage();
		msg.what = 8;
		msg.sendToTarget();
	}

	@Override
	public void doSdkSwitchAccount(IPritaTixCallback callback) {
		// doSdkLogout only starts an asynchronous sign-out. mAction is set before doSdkLogin so
		// handleSignInResult takes the login path.
		doSdkLogout(callback);
		mAction = LOGIN_ACTION;
		doSdkLogin(callback);
	}

	@Override
	public void doSdkBindAccount(IPritaTixCallback callback) {
		// BIND_ACTION makes handleSignInResult post checkBind instead of verifying with the
		// server.
		doSdkLogout(callback);
		mAction = BIND_ACTION;
		doSdkLogin(callback);
	}

	@Override
	public void doSdkPay(String params, IPritaTixCallback callback) {
		mIPritaTixCallback = callback;
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用sdk的pay接口");
		// Fails with a toast while the service is still binding, so a pay attempt made right after
		// startup can be rejected.
		if (checkBillingSupport()) {
			// A null result means the parameters were rejected, which ends the flow with a failure
			// notice.
			Map<String, Object> payParams = getPayForeignParams(params);
			// 校验参数合法性
			if (payParams == null) {
				payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg"));
				return;
			}

			// String.valueOf turns a missing productId into the text "null" rather than throwing.
			final String productId = String.valueOf(payParams.get("productId"));

			generateOrder(payFormat(payParams), new IChannelPayData() {
				@Override
				public Bundle onGenerateOrder(Map<String, String> data) {
					// Only productId is put into this bundle, while doChannelPay reads both
					// productId and pritatixNo from its bundle.
					Bundle sdkPayInfo = new Bundle();
					sdkPayInfo.putString("productId", productId);
					return sdkPayInfo;
				}
			});
		} else {
			Toast.makeText(mActivity,
					ResUtil.getString(mActivity, "lt_pay_inavailable_msg"),
					Toast.LENGTH_SHORT).show();
			payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg"));
		}
	}

	@Override
	public void doSdkPay(Map payParams) {
		// Same order flow as the string overload, but the params are used directly, with no null
		// check and no callback update.
		if (checkBillingSupport()) {
			final String productId = String.valueOf(payParams.get("productId"));

			generateOrder(payFormat(payParams), new IChannelPayData() {
				@Override
				public Bundle onGenerateOrder(Map<String, String> data) {
					Bundle sdkPayInfo = new Bundle();
					sdkPayInfo.putString("productId", productId);
					return sdkPayInfo;
				}
			});
		} else {
			Toast.makeText(mActivity,
					ResUtil.getString(mActivity, "lt_pay_inavailable_msg"),
					Toast.LENGTH_SHORT).show();
			payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg"));
		}
	}

	@Override
	public boolean isFastLogin() {
		return isFast;
	}

	/**
	 * 检测Google Play支付是否可用
	 *
	 * @return true可用，false不可用
	 */
	private boolean checkBillingSupport() {
		boolean pass = false;
		try {
			// The missing service is reported by toast and the bind is started again. The caller
			// gets false.
			if (mService == null) {
				String tip = ResUtil.getString(
						mActivity, "lt_wait_start_pay_service_msg");
				Toast.makeText(mActivity,
						tip,
						Toast.LENGTH_SHORT).show();
				bindBillingService();
				return false;
			}

			// Check for in-app billing v3 support.
			int response = mService.isBillingSupported(3,
					mActivity.getPackageName(), ITEM_TYPE_INAPP);
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "checkBillingSupport:"
					+ response + "\n PackageName:" + mActivity.getPackageName() + "\n mService:" + mService);
			// Only response 0, billing OK, sets pass. Any other code returns false without a
			// toast.
			if (response == 0) {
				pass = true;
			}
		} catch (Exception e) {
			// A remote or other failure is shown by toast and treated as unsupported.
			e.printStackTrace();
			Toast.makeText(mActivity,
					ResUtil.getString(mActivity, "lt_pay_service_abnormal_msg"),
					Toast.LENGTH_SHORT).show();
		}

		return pass;
	}

	@Override
	public void doChannelPay(Bundle payParams) {
		Bundle buyItemBundle;
		try {
			// pritatixNo travels as the developer payload, so it comes back inside the purchase
			// data.
			String developerPayload = payParams.getString("pritatixNo");
			String productId = payParams.getString("productId");
			// The service answers with a bundle whose RESPONSE_CODE selects the branch below. On
			// code 0, BUY_INTENT holds the PendingIntent to launch.
			buyItemBundle = mService.getBuyIntent(3,
					mActivity.getPackageName(), productId, ITEM_TYPE_INAPP
							, developerPayload);

			switch (buyItemBundle.getInt("RESPONSE_CODE")) {
				case 0:
					PendingIntent pendingIntent = buyItemBundle
							.getParcelable("BUY_INTENT");
					// Request code 1001 routes the purchase result to the matching branch in
					// onActivityResult. Nothing is returned here.
					mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
							0, 0, 0);

					break;
				case 7:
					// 商品已拥有，先消耗已购买的商品
					Toast.makeText(mActivity,
							ResUtil.getString(
									mActivity, "lt_wait_consume_product_msg"),
							Toast.LENGTH_SHORT).show();
					// Collects the owned purchases across all pages, saves their concatenated JSON
					// to purchaseList, starts consuming them in the background, and reports this
					// attempt as failed.
					ArrayList<String> purchases = queryPurchase(null);
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < purchases.size(); i++) {
						sb.append(purchases.get(i));
					}
					FileUtil.savePritatixData(sb.toString(),
							"purchaseList");
					consume(purchases);
					payFailNotify(ResUtil.getString(
							mActivity, "lt_pay_fail_msg"));
					break;
				default:
					Toast.makeText(mActivity,
							ResUtil.getString(mActivity, "lt_pay_error_msg")
									+ "-" + buyItemBundle.getInt("RESPONSE_CODE"),
							Toast.LENGTH_SHORT).show();
					payFailNotify(ResUtil.getString(
							mActivity, "lt_pay_fail_msg"));
			}
		} catch (Exception e) {
			Toast.makeText(mActivity,
					ResUtil.getString(mActivity, "lt_pay_error_msg") + "-"
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
			// Any exception, including a null mService or a missing BUY_INTENT, ends in a toast
			// with the message and a failure notice.
			payFailNotify(ResUtil.getString(
					mActivity, "lt_pay_fail_msg"));
			e.printStackTrace();
		}
	}

	/**
	 * 消耗已购买的商品
	 *
	 * @param purchases 购买数据
	 */
	public void consume(final List<String> purchases) {
		// Null or empty input does nothing. Otherwise every consume call runs on one new thread,
		// because the billing service calls block and must stay off the main thread.
		if (purchases != null && purchases.size() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						for (String purchaseData : purchases) {
							// Each entry is one purchase JSON string. A parse or remote failure
							// stops the loop, so the entries after it are not consumed.
							JSONObject purchase = new JSONObject(purchaseData);
							String purchaseToken = purchase.optString("purchaseToken");
							mService.consumePurchase(3, mActivity.getPackageName(),
									purchaseToken);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

	}

	/**
	 * 查询购买商品
	 *
	 * @param contiTokenKey 分页续查token
	 * @return 购买的商品
	 */
	public ArrayList<String> queryPurchase(String contiTokenKey) {
		try {
			// Blocking call made on the caller's thread.
			Bundle ownedItems = mService.getPurchases(3, mActivity.getPackageName(),
					ITEM_TYPE_INAPP, contiTokenKey);
			// Only response 0 yields data. Other codes, or an exception, return null.
			if (ownedItems.getInt("RESPONSE_CODE") == 0) {
				ArrayList<String> purchases = ownedItems
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ownedItems
						.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

				// Pages are fetched recursively, and each continuation token triggers another
				// query whose items are appended. For example, pages of 2 and 1 items give a list
				// of 3. A later page that returns null is skipped and the earlier items are kept.
				if (TextUtils.isEmpty(continuationToken)) {
					return purchases;
				} else {
					ArrayList<String> queryResult = queryPurchase(continuationToken);
					if (queryResult != null && queryResult.size() > 0) {
						purchases.addAll(queryResult);
					}
					return purchases;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class handles every request code before the branches below.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			// 关闭登录的等待框
			ProgressUtil.dismiss();

			GoogleSignInResult result = Auth.GoogleSignInApi
					.getSignInResultFromIntent(data);
			handleSignInResult(result);
			return;
		} else if (requestCode == 1001) {
			int responseCode = -1;
			String purchaseData = null;
			String dataSignature = null;

			if (resultCode == Activity.RESULT_OK
					&& data != null) {
				// A missing RESPONSE_CODE extra defaults to 0 and is treated as success.
				responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				if (responseCode == 0) {
					try {
						dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
						purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
						BaseUtil.logDebugMsg(ConstantUtil.TAG, "purchaseData="
								+ purchaseData);
						JSONObject purchaseJsonObject = new JSONObject(
								purchaseData);
						int purchaseState = purchaseJsonObject
								.optInt("purchaseState", -1);
						// purchaseState 0 means purchased. A missing field defaults to -1 and
						// takes the failure path.
						if (purchaseState == 0) {
							List<String> purchases = new ArrayList<String>();
							purchases.add(purchaseData);
							// Consumption starts before the server is notified, so the same
							// product can be bought again.
							consume(purchases);
							// The signature is URL-encoded once and used in both strings below.
							// purchaseData is embedded raw, so it appears as a nested JSON object
							// in cpPayInfo, as in {"purchaseData":{...},"dataSignature":"..."}.
							dataSignature = URLEncoder.encode(dataSignature, "UTF-8");
							String cpPayInfo = String.format("{\"%s\":%s,\"%s\":\"%s\"}",
									"purchaseData", purchaseData,
									"dataSignature", dataSignature);

							String callbackParams = "data=" + purchaseData + "&sign=" + dataSignature;
							payNotify2Server(callbackParams, cpPayInfo, 5, null);
						} else {
							payFailNotify(ResUtil.getString(
									mActivity, "lt_pay_fail_msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						payFailNotify(ResUtil.getString(
								mActivity, "lt_pay_fail_msg"));
					}
				} else {
					payFailNotify(ResUtil.getString(
							mActivity, "lt_pay_fail_msg"));
				}
			} else {
				payFailNotify(ResUtil.getString(
						mActivity, "lt_pay_fail_msg"));
			}
		}
	}

	private void handleSignInResult(GoogleSignInResult result) {
		// Any null or unsuccessful result reports -1. A successful result whose account is null
		// reports nothing.
		if (result != null && result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			if (acct != null) {
				String profileId = acct.getId();
				String token = acct.getIdToken();
				mLoginUser = new UserBean();
				mLoginUser.setCid(profileId);
				mLoginUser.setToken(token);
				mLoginUser.setChannelType(mChannelType);
				// The nickname is taken here from the account, so getLoginUser is not needed to
				// add it.
				mLoginUser.setNickName(acct.getDisplayName());
				if (mAction == BIND_ACTION) {
					//绑定
					Message msg = obtainMessage();
					Bundle data = new Bundle();
					data.putString("action", "checkBind");
					data.putString("cid", profileId);
					data.putInt("channelType", mChannelType);
					msg.what = 10;
					msg.setData(data);
					msg.sendToTarget();
				} else {
					//登录验证
					Map<String, Object> params = getVerifyParams();
					params.put("token", token);
					loginVerify(loginFormat(params), new IChannelLoginData() {

						@Override
						public Bundle onLoginVerify(Map<String, String> data) {
							Bundle bundle = new Bundle();
							bundle.putString("username", data.get("username"));
							// A non-empty cookie is copied under the key token in the reply map
							// itself, not into the returned bundle.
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
		} else {
			loginFailNotify(-1, ResUtil.getString(mActivity, "lt_login_auth_fail_msg"));
		}
	}

	public static void setLoginType(boolean isFastLogin) {
		isFast = isFastLogin;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop, so the client stays connected only while the activity is started.
		mGoogleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Disconnects only when the client is connected.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The binding stays registered after onServiceDisconnected, so it is released either way.
		mActivity.unbindService(mServiceConn);
	}

	/**
	 * 获取商品信息
	 *
	 * @param productInfo 含商品id列表的json
	 */
	@Override
	public void getChannelExtInfo(final String productInfo, final Callable<String> callable) {
		// Runs on a new thread because getSkuDetails blocks. The callable is invoked on that
		// worker thread, not on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle skuDetails = null;
				try {
					JSONObject jsonObject = new JSONObject(productInfo);
					// The input must be an object holding a productInfo array of ids, such as
					// {"productInfo":["a","b"]}. Parse and service failures are swallowed and end
					// in "fail".
					JSONArray jsonArray = jsonObject.getJSONArray("productInfo");

					ArrayList<String> skuIds = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						skuIds.add(jsonArray.optString(i));
					}
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", skuIds);
					skuDetails = mService.getSkuDetails(3, mActivity.getPackageName(),
							ITEM_TYPE_INAPP, querySkus);
				} catch (Exception e) {

				}
				if (skuDetails != null) {
					ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
					if (detailsList != null) {
						// Joins the detail JSON strings into an array: details d1 and d2 give
						// {"productInfo":[d1,d2]}. An empty list gives [], because the trailing
						// check only removes a comma.
						StringBuilder detail = new StringBuilder();
						detail.append("[");
						for (String info : detailsList) {
							detail.append(info);
							detail.append(",");
						}
						if (detail.charAt(detail.length() - 1) == ',') {
							detail.deleteCharAt(detail.length() - 1);
						}
						detail.append("]");
						if (callable != null) {
							callable.call(String.format("{\"%s\":%s}",
									"productInfo",
									detail.toString()));
							BaseUtil.logDebugMsg(ConstantUtil.TAG
									, detail.toString());
						}

						return;
					}
				}
				// "fail" is sent when the query threw or when the bundle or its DETAILS_LIST is
				// absent.
				if (callable != null) {
					callable.call("fail");
				}
			}
		}).start();
	}

	/**
	 * Passed to both bindService and unbindService, and keeps mService in step with the connection
	 * state.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName component, IBinder ibinder) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "onServiceConnected");
			// asInterface wraps the binder in the AIDL proxy that all billing calls go through.
			mService = IInAppBillingService.Stub.asInterface(ibinder);
		}

		@Override
		public void onServiceDisconnected(ComponentName component) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "onServiceDisconnected");
			// Cleared so that the next checkBillingSupport call binds again.
			mService = null;
		}
	};

}
