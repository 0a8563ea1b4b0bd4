// Stand-in for Twitter Kit (Twitter), not the real SDK: initialize(context) must come before a TwitterAuthClient.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    private static Context context;

    public static synchronized void initialize(Context context) {
        Twitter.context = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }
}
