/*
 * Adapts one ChannelSdkBase to IChannelService by forwarding the account, pay, quit and extra-info
 * calls to the channel object fixed at construction. Results go to the callback given with each
 * call.
 */
package com.pritatix.sdk.channel.base;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;

/**
 * The service of one channel (PritatixSDK.getInstance(channelName)): the account, pay and quit
 * calls go straight to the channel's doSdk* methods; everything else is BaseService's.
 */
public class ChannelService extends BaseService {

    /**
     * Final and set once, so each instance serves exactly one channel for its whole life.
     */
    private final ChannelSdkBase mChannelSdk;

    public ChannelService(ChannelSdkBase channelSdk) {
        mChannelSdk = channelSdk;
    }

    @Override
    public void login(IPritaTixCallback callback) {
        mChannelSdk.doSdkLogin(callback);
    }

    @Override
    public boolean logout(IPritaTixCallback callback) {
        // Returns true once the call has been handed to the channel, whatever the outcome. The
        // real result arrives through the callback.
        mChannelSdk.doSdkLogout(callback);
        return true;
    }

    @Override
    public void switchAccount(IPritaTixCallback callback) {
        mChannelSdk.doSdkSwitchAccount(callback);
    }

    @Override
    public void bindAccount(IPritaTixCallback callback) {
        mChannelSdk.doSdkBindAccount(callback);
    }

    @Override
    public void pay(String payJson, IPritaTixCallback callback) {
        mChannelSdk.doSdkPay(payJson, callback);
    }

    @Override
    public boolean quit(IPritaTixCallback callback) {
        // As with logout, true only means the request was forwarded. The quit result comes through
        // the callback.
        mChannelSdk.doSdkQuit(callback);
        return true;
    }

    @Override
    public void getChannelExtInfo(String key, String data, Callable<String> call) {
        // key is dropped here; the channel receives only data and the callback.
        mChannelSdk.getChannelExtInfo(data, call);
    }
}
