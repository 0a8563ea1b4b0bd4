// Stand-in for the Facebook SDK's dialogs, not the real SDK: show(content) starts the Intent
// "com.facebook.SHARE" for result (request code of the dialog), with the content described in extras; the
// result reaches the callback registered through the CallbackManager (see CallbackManager for the rule).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialog<CONTENT, RESULT> {
    public static final String ACTION_SHARE = "com.facebook.SHARE";

    private final Activity activity;
    private final int requestCode;

    FacebookDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(requestCode, callback, new CallbackManager.ResultReader<RESULT>() {
            @Override
            public RESULT read(Intent data) {
                return result();
            }
        });
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(new Intent(ACTION_SHARE).putExtras(describe(content)), requestCode);
    }

    abstract Bundle describe(CONTENT content);

    abstract RESULT result();
}
