/*
 * Lets a WebView page submit an activation code for the current user's game and get back a message
 * to show. activateCode copies the user's identity from the inherited UserBean into a fresh
 * request bean and posts it as JSON to the kernel URL plus the activate path. On a success status
 * it closes the activity, marks the held UserBean as logged in and sends it to the SDK's login
 * notification.
 */
package com.pritatix.sdk.object;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.HttpUtil;

public class ActivateObject extends BaseObject {
    public static final String PRITATIX_ACTIVATE_GAME = "/terrace/game_service/activateGame.do";

    public ActivateObject(Activity activity, WebView webView, UserBean userBean) {
        super(activity, webView, userBean);
    }

    @JavascriptInterface
    public String activateCode(String activationCode) {
        // The cookie is derived from the session id and a fixed key. On success the same value is
        // stored on userBean, so the login notification carries it.
        String cookies = CookieUtil.encryptMobileCookie(userBean.getSid(), "pritatix");
        UserBean bean = new UserBean();
        bean.setCookie(cookies);
        bean.setKey(activationCode);
        bean.setUsername(userBean.getUsername());
        bean.setSid(userBean.getSid());
        bean.setGame(userBean.getGame());
        bean.setChannelNo(userBean.getChannelNo());
        bean.setUrl(SdkConfigManager.getInstanse().getKernelUrl() + PRITATIX_ACTIVATE_GAME);
        bean.setChannelNo(userBean.getChannelNo());
        // The bean's toString() is the JSON body and 5000 is passed as the timeout. A null result
        // is treated as a network failure below.
        HttpReturnBean httpBack = HttpUtil.httpPostJson(HttpReturnBean.class, bean.getUrl(), bean.toString(), 5000);

        if (httpBack == null)
            return "网络异常，请稍后再试。";

        Log.d(ConstantUtil.TAG, "is Activate" + httpBack.getStatus());

        // finish() only asks the activity to close, so the status update and login notification
        // after it still run in this call.
        if (BaseConstantUtil.HTTP_RESULT_SUC.equals(httpBack.getStatus())) {
            activity.finish();
            userBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
            userBean.setCookie(cookies);
            PritatixSDK.getInstance().loginNotify(userBean.objToStr());
            Log.d("zy", httpBack.getStatus() + "||" + userBean.getUsername() + "||" + userBean.getBind() + "||" + httpBack.getMessage());
        }

        // The page gets the server's message for both success and failure; only the null case
        // returns the fixed network-error text.
        return httpBack.getMessage();
    }
}
