/*
 * Defines every entry point a game can call on a service: account actions, payment, reports,
 * plugin features and forwarded lifecycle events. PritatixSDK.initSDK creates the main service,
 * and the getInstance calls return nothing usable until it has run. Results are delivered
 * asynchronously through IPritaTixCallback or Callable arguments, usually as JSON strings.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

/**
 * The SDK's entry points as the game sees them: PritatixSDK.getInstance() returns the main service,
 * getInstance(channelName) the service of one channel.
 */
public interface IChannelService {

    /**
     * Must run before any other call, because PritatixSDK creates the main service only here.
     */
    void initSDK(Activity activity, IPritaTixCallback callback);

    /**
     * The boolean does not report success. ChannelService returns true as soon as the request is
     * passed on, and the outcome comes through the callback.
     */
    boolean logout(IPritaTixCallback callback);

    boolean quit(IPritaTixCallback callback);

    void login(IPritaTixCallback callback);

    void register(IPritaTixCallback callback);

    void findPwd(IPritaTixCallback callback);

    /**
     * payJson is the order as a JSON string. ChannelService passes it to the channel unchanged.
     */
    void pay(String payJson, IPritaTixCallback callback);

    void security(IPritaTixCallback callback);

    void protocol(IPritaTixCallback callback);

    void accountCenter(IPritaTixCallback callback);

    void switchAccount(IPritaTixCallback callback);

    void modifyPwd(IPritaTixCallback callback);

    void rechargeList(IPritaTixCallback callback);

    void spendingList(IPritaTixCallback callback);

    void destroy();

    void pritatixLogin(IPritaTixCallback callback);

    void bindAccount(IPritaTixCallback callback);

    void unbindAccount(IPritaTixCallback callback);

    void upgradePhone(IPritaTixCallback callback);

    void bindPhone(IPritaTixCallback callback);

    void activate(IPritaTixCallback callback);

    void loginReport(String data, IPritaTixCallback callback);

    /**
     * The following hooks take the same arguments as Activity's callbacks with the same names.
     */
    void onStart();

    void onDestroy();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    String getPropertiesValue(String key);

    void fastRegister(IPritaTixCallback callback);

    void helper(String param1, String param2, String param3, IPritaTixCallback callback);

    void loginNotify(String userJson);

    void qqLogin(IPritaTixCallback callback);

    void wxLogin(IPritaTixCallback callback);

    void levelUpReport(String data, IPritaTixCallback callback);

    void createRoleReport(String data, IPritaTixCallback callback);

    void helperUnLogin(IPritaTixCallback callback);

    /**
     * This overload takes a plugin key, an event name and event JSON, and returns nothing. The
     * overload further down takes a code and delivers a result through a Callable.
     */
    void eventReport(String plugKey, String eventName, String eventJson);

    /**
     * The overload below adds a params string for the plugin.
     */
    void start(String plugKey, Callable<Object> call);

    void start(String plugKey, Callable<Object> call, String params);

    void close(String plugKey);

    /**
     * connect and disconnect report an Integer result through the Callable.
     */
    void connect(String plugKey, Callable<Integer> call);

    void disconnect(String plugKey, Callable<Integer> call);

    void share(String plugKey, String data, Callable<String> call);

    void request(String plugKey, String data, Callable<String> call);

    void invite(String plugKey, String data, Callable<String> call);

    void submitScore(String plugKey, String leaderboardId, long score);

    void showLeaderboards(String plugKey);

    void unlockAchievement(String plugKey, String achievementId, int step);

    void showAchievements(String plugKey);

    void eventReport(String code, String eventId, String eventParam, Callable<Object> call);

    void showHelpPage();

    /**
     * key can select the data wanted, though ChannelService ignores it and forwards only data.
     */
    void getChannelExtInfo(String key, String data, Callable<String> call);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * The callback gets the order status as a JSON string.
     */
    void getPayOrderStatus(String gameOrder, Callable<String> call);

    void showWebView(String data);

    String getDeviceInfo();

    boolean isInit();
}
