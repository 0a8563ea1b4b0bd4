/*
 * Starts the Kochava tracker with the appGuid from the "kochava" plug configuration and sends each
 * event with its JSON as given. PlugManager creates it by reflection when "Kochava" is listed in
 * the plugs property.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;

import com.kochava.tracker.Tracker;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.base.MonitorPlug;

/**
 * Kochava 统计插件：事件交给 Kochava Tracker
 */
public class Kochava extends MonitorPlug {

    @Override
    public void init(Activity activity) {
        Object appGuid = SdkConfigManager.getInstanse().getPlugConfig("kochava").get("appGuid");
        Tracker.getInstance().startWithAppGuid(activity.getApplicationContext(),
                appGuid == null ? null : appGuid.toString());
    }

    @Override
    public void eventReport(String eventName, String json) {
        Tracker.getInstance().send(eventName, json);
    }
}
