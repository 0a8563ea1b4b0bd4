/*
 * Defines the lite account flow that the main service drives. init supplies the Activity, the
 * game's callback and the internal CallBackService. The channel map and connect callback are set
 * separately, and login state is exposed through getLoginUser and isUserLogin.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;

import java.util.Map;

/**
 * The lite account flow (guest, account and channel logins) as the main service drives it.
 */
public interface IPritatixLite {

    void init(Activity activity, IPritaTixCallback callback, CallBackService callBackService);

    /**
     * Keyed by channel name, the way ChannelUtil.getChannelName names channels in the lite
     * replies.
     */
    void setChannelMap(Map<String, ChannelSdkBase> channelMap);

    void setConnectCallback(Callable<Integer> connectCallback);

    /**
     * Returns the user of the current session. For a guest, isFast is "1".
     */
    UserBean getLoginUser();

    Handler getHandler();

    void login();

    void fastLogin();

    void pritatixLogin();

    boolean isUserLogin();

    void logout();

    void checkChannelBindStatus(UserBean userBean);

    void accountCenter();

    void openSdkActivity(String name);

    /**
     * payCallback receives the order status as a JSON string.
     */
    void getPayOrderStatus(String gameOrder, Callable<String> payCallback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
