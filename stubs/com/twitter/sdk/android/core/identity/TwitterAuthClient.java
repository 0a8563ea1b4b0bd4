// Stand-in for Twitter Kit (TwitterAuthClient), not the real SDK. authorize starts the Intent
// "com.twitter.sdk.android.AUTHORIZE" for result with request code 140 and keeps the callback;
// onActivityResult answers it: RESULT_OK with extras "token", "secret", "userId" (digits), "userName" →
// success, anything else → failure (the "error" extra as message when there is one).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";
    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (callback == null) {
            return;
        }
        pending = null;
        String token = data == null ? null : data.getStringExtra("token");
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
            TwitterAuthToken authToken = new TwitterAuthToken(token, data.getStringExtra("secret"));
            callback.success(new Result<>(new TwitterSession(authToken, Long.parseLong(data.getStringExtra("userId")),
                    data.getStringExtra("userName"))));
        } else {
            String error = data == null ? null : data.getStringExtra("error");
            callback.failure(new TwitterException(error != null ? error : "Authorize failed."));
        }
    }
}
