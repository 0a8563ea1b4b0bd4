/*
 * Base JavaScript bridge for the SDK's WebView pages. It holds the activity, the WebView and a
 * UserBean that subclasses share. Its @JavascriptInterface methods give the page user fields
 * (mostly mapping null to ""), device values and values read from properties. It also offers
 * actions that close the page, return a cancel result, step back in history or reload. JavaScript
 * calls these methods off the UI thread, so goBack and reload hand their WebView work to the UI
 * thread.
 */
package com.pritatix.sdk.object;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseObject {
    protected Activity activity;
    protected UserBean userBean;
    protected WebView view = null;

    /**
     * Static, so one value is shared by every bridge instance; reload() loads whatever was last
     * assigned here.
     */
    public static String reloadUrl;

    /**
     * This constructor and the two-argument one leave userBean null, which is why the getters
     * check for null.
     */
    public BaseObject(Activity activity) {
        this.activity = activity;
    }

    public BaseObject(Activity activity, WebView webView) {
        this.activity = activity;
        this.view = webView;
    }

    /**
     * A null userBean is replaced by an empty bean, so bridges built this way always have a bean
     * to read.
     */
    public BaseObject(Activity activity, WebView webView, UserBean userBean) {
        this.activity = activity;
        this.view = webView;
        if (userBean == null) {
            this.userBean = new UserBean();
        } else {
            this.userBean = userBean;
        }

    }

    @JavascriptInterface
    public void showMsg(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public String getUsername() {
        // Unlike the other getters, this can return null when the bean has no username; that case
        // is only logged.
        if (userBean != null) {
            if (userBean.getUsername() == null)
                Log.d(ConstantUtil.TAG, "Username is null");
            return userBean.getUsername();
        } else {
            Log.d(ConstantUtil.TAG, "userBean is null");
            return "";
        }
    }

    @JavascriptInterface
    public String getUserpwd() {

        return userBean != null && userBean.getUserpwd() != null ? userBean.getUserpwd() : "";
    }

    @JavascriptInterface
    public String getUserSid() {
        return userBean != null && userBean.getSid() != null ? userBean.getSid() : "";
    }


    /**
     * Returns the same value as getUserSid.
     */
    @JavascriptInterface
    public String getSid() {
        return userBean != null && userBean.getSid() != null ? userBean.getSid() : "";
    }

    @JavascriptInterface
    public String getMessage() {
        return userBean != null && userBean.getMessage() != null ? userBean.getMessage() : "";
    }

    @JavascriptInterface
    public String getUserKey() {
        return userBean != null && userBean.getKey() != null ? userBean.getKey() : "";
    }

    @JavascriptInterface
    public String getCookie() {
        // Recomputed on every call from the current sid, using the same fixed key as the
        // activation request.
        return userBean != null ? CookieUtil.encryptMobileCookie(userBean.getSid(), "pritatix") : "";
    }

    @JavascriptInterface
    public String getGame() {
        return PropertiesUtil.getPropertiesValue("game");
    }

    @JavascriptInterface
    public String getOs() {
        // Always reports "1", whatever the device.
        return "1";
    }

    @JavascriptInterface
    public String getSerial() {
        return PhoneUtil.getUniqueSerial(activity);
    }

    /**
     * 获取渠道号
     */
    @JavascriptInterface
    public String getChannelNo() {
        return PropertiesUtil.getPropertiesValue("channelType");
    }

    @JavascriptInterface
    public String getPhoneModel() {
        return Build.MODEL;
    }

    @JavascriptInterface
    public String getMedia() {
        return PropertiesUtil.getPropertiesValue("media");
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void close() {
        activity.finish();
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void cancel() {
        // The launching intent is reused to carry the result back. It gets a JSON object
        // {"message":"cancel"} under RESULT with REQUEST_CODE_NO_BACK as the result code, and then
        // the page closes.
        Intent intent = activity.getIntent();
        Bundle bundle = new Bundle();
        JSONObject result = new JSONObject();

        try {
            result.put("message", "cancel");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bundle.putString(BaseConstantUtil.RESULT, result.toString());

        intent.putExtras(bundle);
        activity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, intent);
        activity.finish();
    }

    @JavascriptInterface
    public void goBack() {
        // Requires view to be set, which the one-argument constructor does not do. With no history
        // left, back closes the whole activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view.canGoBack()) {
                    view.goBack();
                } else {
                    activity.finish();
                }
            }
        });
    }

    @JavascriptInterface
    public String getLanguage() {
        return PhoneUtil.getLanguage(activity);
    }

    @JavascriptInterface
    public void reload() {
        // view.post runs the load on the view's thread. If reloadUrl was never assigned, null is
        // passed to loadUrl.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(reloadUrl);
                Toast.makeText(activity, "再次尝试打开页面", Toast.LENGTH_LONG).show();
            }
        });

    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Exposed to JavaScript, so the page receives this bean object itself, not a string copy.
     */
    @JavascriptInterface
    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public WebView getView() {
        return view;
    }

    public void setView(WebView view) {
        this.view = view;
    }

}
