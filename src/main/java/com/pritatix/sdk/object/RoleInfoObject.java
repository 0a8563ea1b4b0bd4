/*
 * Extends the base bridge with role, zone and notify-URL getters for a WebView page, plus a method
 * that closes it. Each getter returns the UserBean field, or "" when the bean is null or
 * StringUtil.isEmpty rejects the value. The bean is null only after setUserBean(null), since the
 * base constructor used here replaces a null argument with an empty bean.
 */
package com.pritatix.sdk.object;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.StringUtil;

public class RoleInfoObject extends BaseObject {

    public RoleInfoObject(Activity activity, WebView webView, UserBean userBean) {
        super(activity, webView, userBean);
    }

    @JavascriptInterface
    public String getRoleId() {
        return userBean != null && !StringUtil.isEmpty(userBean.getRoleId()) ? userBean.getRoleId() : "";
    }

    @JavascriptInterface
    public String getRoleName() {
        return userBean != null && !StringUtil.isEmpty(userBean.getRoleName()) ? userBean.getRoleName() : "";
    }

    @JavascriptInterface
    public String getZoneId() {
        return userBean != null && !StringUtil.isEmpty(userBean.getZoneId()) ? userBean.getZoneId() : "";
    }

    @JavascriptInterface
    public String getZoneName() {
        return userBean != null && !StringUtil.isEmpty(userBean.getZoneName()) ? userBean.getZoneName() : "";
    }

    @JavascriptInterface
    public String getNotifyUrl() {
        return userBean != null && !StringUtil.isEmpty(userBean.getNotifyUrl()) ? userBean.getNotifyUrl() : "";
    }

    /**
     * 关闭WebView界面
     */
    @JavascriptInterface
    public void closeWebView() {
        // Skips finishing when no activity is held, for example after setActivity(null).
        if (activity != null)
            activity.finish();
    }
}
