// Stand-in for the Kochava event tracker, not the real SDK: startWithAppGuid starts it for an app GUID;
// send(eventName, jsonParams) logs each event and keeps it (getEvents()) once started, else drops it.
package com.kochava.tracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private static final String TAG = "KochavaTracker";
    private static Tracker instance;

    private final List<Event> events = new ArrayList<>();
    private String appGuid;

    public static Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void startWithAppGuid(Context context, String appGuid) {
        if (TextUtils.isEmpty(appGuid)) {
            Log.w(TAG, "start without an app GUID ignored");
            return;
        }
        this.appGuid = appGuid;
        Log.i(TAG, "started for " + appGuid + " in " + context.getPackageName());
    }

    public void send(String eventName, String jsonParams) {
        if (appGuid == null) {
            Log.w(TAG, "not started, event dropped: " + eventName);
            return;
        }
        events.add(new Event(eventName, jsonParams));
        Log.i(TAG, "event " + eventName + " " + jsonParams);
    }

    public List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public static final class Event {
        public final String name;
        public final String params;

        Event(String name, String params) {
            this.name = name;
            this.params = params;
        }
    }
}
