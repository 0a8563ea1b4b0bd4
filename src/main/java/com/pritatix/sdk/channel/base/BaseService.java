/*
 * Serves as the default channel service: initSDK stores the host Activity and callback, reads the
 * game, game-name, channel and media settings through PropertiesUtil, and can fix the screen
 * orientation. Most account, payment and help entry points only show an in-development toast on
 * that Activity. Lifecycle calls log a message and, except onRestart and onConfigurationChanged,
 * forward to the PlugManager singleton. Plugin methods look up a monitor, tool or social plugin by
 * key through PlugManager and delegate to it. initSDK has to run first, because mActivity and the
 * setting fields stay null until it does and nearly every method uses them.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.object.RoleInfoObject;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseService implements IChannelService {
	
	/**
	 * Returned by isInit; this class never assigns it, so its value comes only from outside
	 * writes.
	 */
	public boolean isServiceInit = false;
	
	/**
	 * Host Activity shared by every method for toasts, dialogs, launching SdkActivity and plugin
	 * lookups.
	 */
	protected Activity mActivity = null;
	protected IPritaTixCallback mIPritaTixCallback = null;
	
	// 游戏标识
	protected String mGame;
	// 游戏名称
	protected String mGameName;
	// 渠道标识
	protected String mChannelNo;
	// 媒体
	protected String mMedia;
	
	@Override
	public void initSDK(Activity activity, IPritaTixCallback callback) {
		// Both references are stored before the orientation step below, which calls
		// setRequestedOrientation on mActivity.
		mActivity = activity;
		mIPritaTixCallback = callback;
		// 游戏标识
		mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
		// 游戏名称
		mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
		// 渠道标识
		mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
		// 媒体
		mMedia = PropertiesUtil.getPropertiesValue("media");
		
		// "0" selects sensor landscape and "1" sensor portrait; any other value, including null,
		// leaves the orientation as it was, and the constant-first equals keeps a null value from
		// throwing.
		String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        if ("0".equals(screenOrientation)) {
            mActivity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("1".equals(screenOrientation)) {
        	mActivity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
	}
	
	/**
	 * Packs the target object name, page URL and user JSON into extras and starts SdkActivity for
	 * a result with request code 1, so the outcome comes back to the host Activity's
	 * onActivityResult.
	 */
	protected void openSDKActivity(String objectName, String url, String userInfoJson) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("objectName", objectName);
		bundle.putString("userInfo", userInfoJson);
		Intent intent = new Intent();
		intent.setClass(mActivity, SdkActivity.class);
		intent.putExtras(bundle);
		mActivity.startActivityForResult(intent, 1);
	}
	
	/**
	 * Same launch as the three-argument form plus a "layout" extra; showWebView passes
	 * "custom_webview" here.
	 */
	protected void openSDKActivity(String objectName, String url, String userInfoJson, String layout) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("objectName", objectName);
		bundle.putString("userInfo", userInfoJson);
		bundle.putString("layout", layout);
		Intent intent = new Intent();
		intent.setClass(mActivity, SdkActivity.class);
		intent.putExtras(bundle);
		mActivity.startActivityForResult(intent, 1);
	}
	
	/**
	 * Shows the toast and returns false, while quit returns true once its dialog is shown.
	 */
	@Override
	public boolean logout(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
		return false;
	}
	
	@Override
	public boolean quit(IPritaTixCallback callback) {
        // The dialog title and the confirm button share the lt_quit_text resource; quit returns
        // true as soon as the dialog is shown, before the user chooses.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(ResUtil.getString(mActivity, "lt_quit_text"));
        builder.setMessage(ResUtil.getString(mActivity, "lt_quit_msg"));
        builder.setPositiveButton(ResUtil.getString(mActivity, "lt_quit_text"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// The Activity finish is requested, then System.exit(0) ends the whole
                    	// process.
                    	mActivity.finish();
                        System.exit(0);
                    }
                });
        // The cancel listener is empty; the dialog just closes and the app keeps running.
        builder.setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
		return true;
	}
	
	/**
	 * Like the other toast-only methods, it returns right after the message and never invokes the
	 * callback it is given.
	 */
	@Override
	public void login(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void register(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void findPwd(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void pay(String payJson, IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void security(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void protocol(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void accountCenter(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void switchAccount(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void modifyPwd(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void rechargeList(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void spendingList(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Only logs; unlike onDestroy it does not forward anything to PlugManager.
	 */
	@Override
	public void destroy() {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用destroy无参 接口");
	}
	
	@Override
	public void pritatixLogin(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void bindAccount(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void unbindAccount(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void upgradePhone(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void bindPhone(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void activate(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void loginReport(String data, IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用loginReport 接口--》" + data);
	}
	
	/**
	 * Each forwarding lifecycle method logs first and then passes the event to PlugManager under
	 * the same name.
	 */
	@Override
	public void onStart() {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStart无参 接口");
		PlugManager.getInstance().onStart();
	}
	
	@Override
	public void onDestroy() {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onDestroy无参 接口");
		PlugManager.getInstance().onDestroy();
	}
	
	@Override
	public void onResume() {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onResume无参 接口");
		PlugManager.getInstance().onResume();
	}
	
	@Override
	public void onPause() {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onPause无参 接口");
		PlugManager.getInstance().onPause();
	}
	
	@Override
	public void onStop() {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStop 接口");
		PlugManager.getInstance().onStop();
	}
	
	/**
	 * Only logs; the restart event is not passed on to PlugManager.
	 */
	@Override
	public void onRestart() {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRestart 接口");
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onNewIntent 接口");
		PlugManager.getInstance().onNewIntent(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onActivityResult 接口");
		PlugManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Empty, so configuration changes reach neither this service nor the plugins.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
	
	/**
	 * A key whose value is null or "" falls back to the "channelType" property, e.g. an absent key
	 * "foo" returns the channelType value; that value may itself be null or empty.
	 */
	@Override
	public String getPropertiesValue(String key) {
		String value = PropertiesUtil.getPropertiesValue(key);
		if (value == null || "".equals(value)) 
			return PropertiesUtil.getPropertiesValue("channelType");
		return value;
	}
	
	@Override
	public void fastRegister(IPritaTixCallback callback) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void helper(String param1, String param2, String param3,
			IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用helper 接口");
	}

	public void setChannel(String channelNo) {
		
	}
	
	@Override
	public void loginNotify(String userJson) {
		
	}
	
	@Override
	public void qqLogin(IPritaTixCallback callback) {
		
	}
	
	@Override
	public void wxLogin(IPritaTixCallback callback) {
		
	}
	
	@Override
	public void levelUpReport(String data, IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用levelUpReport 接口--》" + data);
	}
	
	@Override
	public void createRoleReport(String data, IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用createRoleReport 接口--》" + data);
	}
	
	/**
	 * Calls helper with three empty strings, which in this class only logs.
	 */
	@Override
	public void helperUnLogin(IPritaTixCallback callback) {
		helper("", "", "", callback);
	}
	
	/**
	 * A null or empty plugKey sends the event to every monitor plugin PlugManager holds, skipping
	 * null entries.
	 */
	@Override
	public void eventReport(String plugKey, String eventName, String eventJson) {
		if (TextUtils.isEmpty(plugKey)) {
			Map<String, MonitorPlug> monitorPlugs = PlugManager.getInstance().getMonitorPlugs();
			for (Map.Entry<String, MonitorPlug> entry : monitorPlugs.entrySet()) {
				MonitorPlug monitorPlug = entry.getValue();
				if (monitorPlug != null) {
					monitorPlug.eventReport(eventName, eventJson);
				}
			}
		} else {
			// "LogMonitor" bypasses plugin lookup and goes to ExceptionReportUtil with the game
			// and channel read in initSDK, then returns.
			if ("LogMonitor".equals(plugKey)) {
                ExceptionReportUtil.eventLog(mActivity, eventName, eventJson, mGame, mChannelNo);
                return;
            }
			// Any other key gets one monitor plugin built or found for mActivity; an unknown key
			// is ignored without a reply.
			MonitorPlug monitorPlug = PlugManager.getInstance().getMonitorPlug(plugKey, mActivity);
			if (monitorPlug != null) {
				monitorPlug.eventReport(eventName, eventJson);
			}
		}
	}
	
	@Override
	public void start(String plugKey, Callable<Object> call) {
		// The two-argument form passes null params.
		start(plugKey, call, null);
	}
	
	@Override
	public void start(String plugKey, Callable<Object> call, String params) {
		// When no tool plugin matches the key, the caller still receives "10" through call, so
		// call must not be null.
		ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugKey, mActivity);
		if (toolPlug != null) {
			toolPlug.start(mActivity, call, params);
		} else {
			call.call("10");
		}
	}
	
	/**
	 * An unknown key makes this a no-op with no notification.
	 */
	@Override
	public void close(String plugKey) {
		ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugKey, mActivity);
		if (toolPlug != null) {
			toolPlug.close();
		}
	}
	
	/**
	 * Both connect and disconnect are empty and never invoke call.
	 */
	@Override
	public void connect(String plugKey, Callable<Integer> call) {
		
	}
	
	@Override
	public void disconnect(String plugKey, Callable<Integer> call) {
		
	}

	/**
	 * Every social method below follows this shape: look up the plugin by key with mActivity and
	 * delegate, and a missing plugin means call is never invoked.
	 */
	@Override
	public void share(String plugKey, String data, Callable<String> call) {
		SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugKey, mActivity);
		if (socialPlug != null) {
			socialPlug.share(data, call);
		}
	}
	
	@Override
	public void request(String plugKey, String data, Callable<String> call) {
		SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugKey, mActivity);
		if (socialPlug != null) {
			socialPlug.request(data, call);
		}
	}
	
	@Override
	public void invite(String plugKey, String data, Callable<String> call) {
		SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugKey, mActivity);
		if (socialPlug != null) {
			socialPlug.invite(data, call);
		}
	}
	
	@Override
	public void submitScore(String plugKey, String leaderboardId, long score) {
		SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugKey, mActivity);
		if (socialPlug != null) {
			socialPlug.submitScore(leaderboardId, score);
		}
	}
	
	/**
	 * The leaderboard and achievement screens get mActivity so the plugin can show its UI over the
	 * host.
	 */
	@Override
	public void showLeaderboards(String plugKey) {
		SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugKey, mActivity);
		if (socialPlug != null) {
			socialPlug.showLeaderboards(mActivity);
		}
	}
	
	@Override
	public void unlockAchievement(String plugKey, String achievementId, int step) {
		SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugKey, mActivity);
		if (socialPlug != null) {
			socialPlug.unlockAchievement(achievementId, step);
		}
	}
	
	@Override
	public void showAchievements(String plugKey) {
		SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugKey, mActivity);
		if (socialPlug != null) {
			socialPlug.showAchievements(mActivity);
		}
	}
	
	/**
	 * Unlike the three-argument eventReport, which uses monitor plugins, this overload goes
	 * through a tool plugin keyed by code and answers "10" when none is found, as start does.
	 */
	@Override
	public void eventReport(String code, String eventId, String eventParam, Callable<Object> call) {
		ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(code, mActivity);
		if (toolPlug != null) {
			toolPlug.eventReport(mActivity, eventId, eventParam, call);
		} else {
			call.call("10");
		}
	}
	
	@Override
	public void showHelpPage() {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void getChannelExtInfo(String key, String data, Callable<String> call) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Grants and denials are handed to PermissionUtil along with mActivity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionUtil.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
	}
	
	@Override
	public void getPayOrderStatus(String gameOrder, Callable<String> call) {
		Toast.makeText(mActivity, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void showWebView(String data) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用showWebView 接口--》" + data);
		// Null or empty data shows the lt_param_is_empty message and opens nothing.
		if (StringUtil.isEmpty(data)) {
			Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_param_is_empty"), Toast.LENGTH_SHORT).show();
			return;
		}
		UserBean user = new UserBean();
		try {
			// A parse failure is only printed; execution still continues to openSDKActivity with a
			// UserBean holding no parsed fields.
			JSONObject object = new JSONObject(data);
			
			// The JSON "userId" goes into sid; optString turns any missing key into "", e.g.
			// {"userId":"42"} yields sid "42" and an empty url.
			user.setSid(object.optString("userId"));
			user.setUrl(object.optString("url"));
			user.setRoleId(object.optString("roleId"));
			user.setRoleName(object.optString("roleName"));
			user.setZoneId(object.optString("zoneId"));
			user.setZoneName(object.optString("zoneName"));
			user.setNotifyUrl(object.optString("notifyUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Launches SdkActivity with the RoleInfoObject class name, the parsed URL, the user
		// serialized by objToStr and the custom_webview layout.
		openSDKActivity(RoleInfoObject.class.getName(),
				user.getUrl(), user.objToStr(), "custom_webview");
	}
	
	@Override
	public String getDeviceInfo() {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 接口");
		// Holds four entries (mac, imei, serialno, androidId); Gson turns the map into one JSON
		// object string, and the key order follows HashMap iteration, so it is not fixed.
		Map<String, String> deviceInfo = new HashMap<String, String>();
		// Games listed in SdkConstant.NEW_MAC_GAMES take their MAC from getLogmonitorMac; every
		// other game, including a null mGame before initSDK unless the list contains null, uses
		// getMac with the Activity.
		if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(mGame)) {
			deviceInfo.put("mac", PhoneUtil.getLogmonitorMac());
		} else {
			deviceInfo.put("mac", PhoneUtil.getMac(mActivity));
		}
		deviceInfo.put("imei", PhoneUtil.getImei(mActivity));
		deviceInfo.put("serialno", PhoneUtil.getSerialno());
		deviceInfo.put("androidId", PhoneUtil.getAndroidId(mActivity));
		Gson gson = new Gson();
		return gson.toJson(deviceInfo);
	}
	
	@Override
	public boolean isInit() {
		return isServiceInit;
	}
}
