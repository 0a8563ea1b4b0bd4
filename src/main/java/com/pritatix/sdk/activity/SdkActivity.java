/*
 * Shows a web page in a WebView, with the page, an optional layout and a JavaScript bridge object
 * all chosen by the launching Intent's extras. onCreate shows a wait tip and builds either a bare
 * WebView or the named layout, wiring its toolbar and keyboard watcher when that layout is
 * "custom_webview". It then configures the WebView through initWebView, parses the user JSON,
 * builds the bridge by reflection and loads the url. The tip is dismissed when a page finishes
 * loading or the activity is destroyed. The back key walks WebView history before leaving, and
 * configuration changes reapply the saved language and toggle the title bar by orientation.
 */
package com.pritatix.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.object.BaseObject;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.SoftKeyboardStateWatcher;

import java.lang.reflect.Constructor;
import java.util.Locale;

/**
 * 各個界面所承載的的Activity
 */
public class SdkActivity extends Activity {

    /**
     * Shared by onCreate, initWebView, getJsObject, the toolbar listeners, onKeyDown and
     * onDestroy; initWebView and getJsObject must only run after it is assigned.
     */
    private WebView mWebView = null;
    /**
     * Stays null when the userInfo JSON fails to parse, and is then passed as null to the bridge
     * constructor.
     */
    private UserBean mLoginUser = null;
    /**
     * Raw "screenOrientation" property value; only "0" and "2" get special title-bar handling in
     * onCreate.
     */
    private String mScreenOrientation;
    /**
     * These three views stay null unless the custom_webview layout is used and their ids resolve,
     * so every later use checks for null first.
     */
    private RelativeLayout customWebTitleBar;
    private LinearLayout customWebBottomBar;
    private TextView customWebTitle;

    @SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tip stays up until onPageFinished or onDestroy calls ProgressUtil.dismiss.
        ProgressUtil.showTip(this, ResUtil.getString(this, "lt_wait_page_load_msg"));
        mScreenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        //不可取消
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        // Precondition: the launching Intent must carry extras, since layout, url, objectName and
        // userInfo are all read from this bundle.
        Bundle bundle = intent.getExtras();
        String layout = bundle.getString("layout");

        // An empty or missing layout gives a plain full-screen WebView with no toolbar.
        if (TextUtils.isEmpty(layout)) {
            mWebView = new WebView(this);
            setContentView(mWebView);
        } else {
            // Any named layout must contain a view with the id "webview".
            setContentView(ResUtil.getResId(this, "layout", layout));
            mWebView = findViewById(ResUtil.getResId(this, "id", "webview"));
            if ("custom_webview".equals(layout)) {
                RelativeLayout relativeLayout = findViewById(ResUtil.getResId(this,
                        "id", "custom_webview_rl"));
                // The bottom bar is hidden while the soft keyboard is open and shown again when it
                // closes; the visibility checks make each callback act only on a real change.
                SoftKeyboardStateWatcher keyboardStateWatcher = new SoftKeyboardStateWatcher(relativeLayout,
                        SdkActivity.this);
                keyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                        if (null != customWebBottomBar
                                && customWebBottomBar.getVisibility() == View.VISIBLE) {
                            customWebBottomBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSoftKeyboardClosed() {
                        if (null != customWebBottomBar
                                && customWebBottomBar.getVisibility() == View.GONE) {
                            customWebBottomBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                int customWebTitleBarResId = ResUtil.getResId(this, "id", "custom_web_title_bar");
                // A resource id above zero counts as found; each optional toolbar view is looked
                // up and wired only when its id resolves.
                if (customWebTitleBarResId > 0) {
                    customWebTitleBar = findViewById(customWebTitleBarResId);
                    // "0" always hides the title bar, "2" decides by the current display size, and
                    // any other value shows it; for example "2" on a 1920x1080 display gives x >
                    // y, so the bar is hidden.
                    if ("0".equals(mScreenOrientation)) {
                        customWebTitleBar.setVisibility(View.GONE);
                    } else if ("2".equals(mScreenOrientation)) {
                        Display display = getWindowManager().getDefaultDisplay();
                        Point outSize = new Point();
                        display.getSize(outSize);
                        if (outSize.x > outSize.y) {
                            customWebTitleBar.setVisibility(View.GONE);
                        } else {
                            customWebTitleBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        customWebTitleBar.setVisibility(View.VISIBLE);
                    }
                }
                int customWebBottomBarResId = ResUtil.getResId(this, "id", "custom_web_bottom_bar");
                if (customWebBottomBarResId > 0) {
                    customWebBottomBar = findViewById(customWebBottomBarResId);
                }
                int customWebTitleResId = ResUtil.getResId(this, "id", "custom_web_title_text");
                if (customWebTitleResId > 0) {
                    customWebTitle = findViewById(customWebTitleResId);
                }
                int customWebBackImgResId = ResUtil.getResId(this, "id", "custom_web_back_img");
                if (customWebBackImgResId > 0) {
                    // Back, forward and refresh act on the WebView's own history, while close
                    // finishes the activity.
                    findViewById(customWebBackImgResId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWebView.goBack();
                        }
                    });
                }
                int customWebGoImgResId = ResUtil.getResId(this, "id", "custom_web_go_img");
                if (customWebGoImgResId > 0) {
                    findViewById(customWebGoImgResId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWebView.goForward();
                        }
                    });
                }
                int customWebRefreshImgResId = ResUtil.getResId(this, "id", "custom_web_refresh_img");
                if (customWebRefreshImgResId > 0) {
                    findViewById(customWebRefreshImgResId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWebView.reload();
                        }
                    });
                }
                int customWebCloseImgResId = ResUtil.getResId(this, "id", "custom_web_close_img");
                if (customWebCloseImgResId > 0) {
                    findViewById(customWebCloseImgResId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        }
        // Settings and clients are installed before loadUrl so the first load already uses them.
        initWebView();

        String url = bundle.getString("url");
        String objectName = bundle.getString("objectName");
        String userInfo = bundle.getString("userInfo");
        try {
            // If parsing fails, the error is printed and loading continues with mLoginUser still
            // null.
            mLoginUser = new Gson().fromJson(userInfo, UserBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exposes the reflected object to page scripts as "jsObject"; it is added before loadUrl
        // so the first page can see it.
        mWebView.addJavascriptInterface(getJsObject(objectName), "jsObject");
        // Set after initWebView, so every load bypasses the cache and goes to the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Enables JavaScript, fixes text zoom at 100 with zooming off, and installs the console
        // logger and the page and error handling clients.
        final WebSettings webSettings = mWebView.getSettings();
        //必须开启支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // this value defaults to 100
        webSettings.setTextZoom(100);
        // this value defaults to true
        webSettings.setSupportZoom(false);
        // this value defaults to true
        webSettings.setDisplayZoomControls(false);
        // 浏览器插件状态
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // setMixedContentMode needs API 21; it blocks HTTP subresources on HTTPS pages.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Each page console message is copied into the debug log under ConstantUtil.TAG.
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "mWebView WebChromeClient"
                        + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        };
        mWebView.setWebChromeClient(webChromeClient);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The first finished page ends the wait tip that onCreate showed.
                ProgressUtil.dismiss();

                String titleFromPage = view.getTitle();
                // The page title is copied only when the title view exists, is visible and the
                // page has a non-empty title.
                if (null != customWebTitle
                        && customWebTitle.getVisibility() == View.VISIBLE
                        && !TextUtils.isEmpty(titleFromPage)) {
                    customWebTitle.setText(titleFromPage);
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Stores the failing URL in the shared static BaseObject.reloadUrl, then replaces
                // the page with the bundled error page.
                BaseObject.reloadUrl = failingUrl;
                view.loadUrl("file:///android_asset/html/error.html");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling means a page with a certificate error is not loaded, and the user
                // sees a toast instead.
                handler.cancel();
                Toast.makeText(SdkActivity.this, ResUtil.getString(SdkActivity.this, "lt_analyze_page_fail_msg"),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns the default result, so links keep loading inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        mWebView.setWebViewClient(webViewClient);
    }

    //根据参数反射对象
    private Object getJsObject(String objectName) {
        // The class named by objectName needs a public constructor taking (Activity, WebView,
        // UserBean); any failure is printed and null is returned.
        Object object = null;
        try {
            Class<?> objectClass = Class.forName(objectName);
            Constructor<?> constructor = objectClass.getConstructor(Activity.class, WebView.class, UserBean.class);
            object = constructor.newInstance(this, mWebView, mLoginUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Results from started activities are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Public and taking a View, so a layout can bind it through android:onClick.
     */
    public void backBtnOnClick(View v) {
        finish();
    }

    public WebView getWebView() {
        return this.mWebView;
    }

    /**
     * 返回上一级页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回键时，如果网页可以后退，则返回上一页
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            // Returning true consumes the key, so the activity stays open while history remains.
            mWebView.goBack();

            return true;
        }
        // With no history left, default handling runs, which for back finishes the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        ProgressUtil.dismiss();
        ProgressUtil.dismissPayTip();
        if (mWebView != null) {
            // The WebView is detached from its parent before it is stopped, cleared and destroyed.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            // Any Throwable from destroy is swallowed so super.onDestroy still runs.
            try {
                mWebView.destroy();
            } catch (Throwable ex) {
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the language saved in the "preConfig" preferences, since a configuration
        // change can reset the locale.
        String language = PreferencesUtil.getPreferences(this, "preConfig", "language");
        if (!TextUtils.isEmpty(language)) {
            PhoneUtil.setLanguage(this, new Locale(language));
        }
        if (null != customWebTitleBar) {
            // From here on, title-bar visibility follows the new orientation alone, whatever
            // mScreenOrientation says.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                customWebTitleBar.setVisibility(View.GONE);
            } else {
                customWebTitleBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
