package com.pritatix.sdk;

import android.app.Activity;

import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.channel.pritatix.PritatixService;
import com.pritatix.sdk.util.PropertiesUtil;

/**
 * The SDK's entry. initSDK must run first (on the UI thread): it loads the settings and creates the
 * main service, which creates the channels.
 */
public class PritatixSDK {

    private static PritatixService sService;

    public static void initSDK(Activity activity, IPritaTixCallback callback) {
        PropertiesUtil.defaultProperties(activity);
        sService = new PritatixService();
        sService.initSDK(activity, callback);
    }

    public static IChannelService getInstance() {
        return sService;
    }

    /**
     * The service of the channel "Googleplay", "Facebook" or "Twitter"; null for any other name.
     */
    public static IChannelService getInstance(String channelName) {
        return sService.getChannelService(channelName);
    }
}
