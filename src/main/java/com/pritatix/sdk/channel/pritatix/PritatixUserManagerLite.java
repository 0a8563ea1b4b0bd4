package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.PhoneUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The logged-in user (memory), and on the device (SharedPreferences "pritatix_lite_user", Gson
 * JSON): the auto-login user, the device's guest account and the privacy agreement records by sid.
 * The methods without an Activity use the preferences opened by init or by the last call that had
 * one.
 */
public class PritatixUserManagerLite {

    private static final String PREFS_NAME = "pritatix_lite_user";
    private static final String KEY_AUTO_LOGIN_USER = "autoLoginUser";
    private static final String KEY_GUEST_USER = "guestUser";
    private static final String KEY_PRIVACY_PREFIX = "privacy_";

    private static PritatixUserManagerLite sInstance;

    private UserBean mLoginUser;
    private SharedPreferences mPrefs;

    public static synchronized PritatixUserManagerLite getInstance() {
        if (sInstance == null) {
            sInstance = new PritatixUserManagerLite();
        }
        return sInstance;
    }

    /**
     * Called when the SDK starts: nobody is logged in yet, and the preferences are the app's.
     */
    public void init(Context context) {
        mLoginUser = null;
        prefs(context);
    }

    private SharedPreferences prefs(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return mPrefs;
    }

    private UserBean loadUser(SharedPreferences prefs, String key) {
        String json = prefs.getString(key, null);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserBean.class);
    }

    public UserBean getLoginUser() {
        return mLoginUser;
    }

    public boolean isUserLogin() {
        return mLoginUser != null;
    }

    public UserBean getAutoLoginUser(Activity activity) {
        return loadUser(prefs(activity), KEY_AUTO_LOGIN_USER);
    }

    /**
     * The user becomes the logged-in one and the device's auto-login user.
     */
    public void saveNewUser(Activity activity, UserBean userBean) {
        mLoginUser = userBean;
        prefs(activity).edit().putString(KEY_AUTO_LOGIN_USER, new Gson().toJson(userBean)).commit();
    }

    public UserBean loadGuestUser(Activity activity) {
        return loadUser(prefs(activity), KEY_GUEST_USER);
    }

    /**
     * Keeps the guest (username and password) as the device's guest account.
     */
    public void saveGuestUser(Activity activity, UserBean guestUser) {
        prefs(activity).edit().putString(KEY_GUEST_USER, new Gson().toJson(guestUser)).commit();
    }

    public boolean isGuestUser(String username) {
        UserBean guestUser = loadUser(mPrefs, KEY_GUEST_USER);
        return guestUser != null && guestUser.getUsername() != null && guestUser.getUsername().equals(username);
    }

    public void deleteGuestUser() {
        mPrefs.edit().remove(KEY_GUEST_USER).commit();
    }

    /**
     * A new guest: username "g" + up to 8 digits of the device serial + 4 random digits, and a
     * random 8-character password.
     */
    public UserBean createRegisterInfo(Activity activity) {
        String serial = PhoneUtil.getUniqueSerial(activity);
        String digits = serial == null ? "" : serial.replaceAll("\\D", "");
        if (digits.length() > 8) {
            digits = digits.substring(0, 8);
        }
        UserBean userBean = new UserBean();
        userBean.setUsername("g" + digits + String.format("%04d", new Random().nextInt(10000)));
        userBean.setUserpwd(UUID.randomUUID().toString().replace("-", "").substring(0, 8));
        return userBean;
    }

    public void userLogout(Activity activity) {
        mLoginUser = null;
        prefs(activity).edit().remove(KEY_AUTO_LOGIN_USER).commit();
    }

    public boolean isPrivacyPolicyValid(UserBean userBean) {
        return mPrefs.contains(KEY_PRIVACY_PREFIX + userBean.getSid());
    }

    public void addAgreePrivacyPolicyRecord(UserBean userBean) {
        Map<String, String> record = new HashMap<>();
        record.put("sid", userBean.getSid());
        record.put("username", userBean.getUsername());
        record.put("time", String.valueOf(System.currentTimeMillis()));
        mPrefs.edit().putString(KEY_PRIVACY_PREFIX + userBean.getSid(), new Gson().toJson(record)).commit();
    }

    public void cancelPrivacyPolicyPermission(String userId) {
        mPrefs.edit().remove(KEY_PRIVACY_PREFIX + userId).commit();
    }
}
