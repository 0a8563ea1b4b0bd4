// Stand-in for the Facebook SDK (LoginManager), not the real SDK. Login starts the Intent "com.facebook.LOGIN"
// (extra "permissions") for result with request code 64206; the host answers RESULT_OK with extras
// "userId", "token", "name" (success; the Profile then holds that name), RESULT_CANCELED (cancel) or an
// "error" extra (error).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                String userId = data == null ? null : data.getStringExtra("userId");
                String token = data == null ? null : data.getStringExtra("token");
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                    throw new FacebookException("Login result without user id or token");
                }
                Profile.setCurrentProfile(new Profile(data.getStringExtra("name")));
                return new LoginResult(new AccessToken(token, userId));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
