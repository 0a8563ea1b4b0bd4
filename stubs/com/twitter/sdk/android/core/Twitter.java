// Stand-in for Twitter Kit (Twitter), not the real SDK: initialize(context) has nothing to set up here.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    public static void initialize(Context context) {
    }
}
