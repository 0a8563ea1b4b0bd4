// Stand-in for the AIHelp help-desk SDK (ELvaChatServiceSdk), not the real SDK. init keeps the activity (and
// logs the keys) and finishes asynchronously: onInitialized of the callback is posted to the main looper. showFAQs
// starts the Intent "com.ljoy.chatbot.FAQ" with extras "userName", "userId", "name", "serverId" and each
// entry of the config map (Strings as strings, the metadata map as a Serializable).
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ELvaChatServiceSdk {
    public static final String ACTION_FAQ = "com.ljoy.chatbot.FAQ";
    private static final String TAG = "ELvaChatServiceSdk";

    private static OnInitializationCallback initCallback;
    private static Activity activity;
    private static String name, userId, userName, serverId;

    public interface OnInitializationCallback {
        void onInitialized();
    }

    public static void setOnInitializedCallback(OnInitializationCallback callback) {
        initCallback = callback;
    }

    public static void init(Activity activity, String appKey, String domain, String appId) {
        ELvaChatServiceSdk.activity = activity;
        Log.i(TAG, "init appKey=" + appKey + " domain=" + domain + " appId=" + appId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initCallback.onInitialized();
            }
        });
    }

    public static void setName(String name) {
        ELvaChatServiceSdk.name = name;
    }

    public static void setUserId(String userId) {
        ELvaChatServiceSdk.userId = userId;
    }

    public static void setUserName(String userName) {
        ELvaChatServiceSdk.userName = userName;
    }

    public static void setServerId(String serverId) {
        ELvaChatServiceSdk.serverId = serverId;
    }

    public static void showFAQs(HashMap<String, Object> config) {
        Intent intent = new Intent(ACTION_FAQ).putExtra("userName", userName).putExtra("userId", userId)
                .putExtra("name", name).putExtra("serverId", serverId);
        for (Map.Entry<String, Object> entry : config.entrySet()) {
            if (entry.getValue() instanceof String) {
                intent.putExtra(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Serializable) {
                intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
            }
        }
        activity.startActivity(intent);
    }
}
