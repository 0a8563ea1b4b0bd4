/*
 * Builds a session in initSDK: the user manager and plugs are reset, three channel objects are
 * created and stored under fixed names, and then a fresh static lite is made and given the channel
 * map. Two insertion-ordered maps keyed by those names hold the channel objects and their
 * ChannelService wrappers, and the forwarding methods read from them, so initSDK must run before
 * any other call. The static lite is shared with the SDK pages through getLite. A login finished
 * outside the lite is announced by loginNotify in the lite's result format.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.base.ChannelService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.channel.facebook.FacebookSdkUser;
import com.pritatix.sdk.channel.googleplay.GoogleplaySdkUser;
import com.pritatix.sdk.channel.twitter.TwitterSdkUser;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ActivateDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The main service: account calls go to PritatixServiceLite, pay and channel data to the channels,
 * lifecycle calls to the plugs (BaseService), every channel and the lite. quit stays BaseService's.
 */
public class PritatixService extends BaseService {

    /**
     * Replaced on every initSDK and null until the first one, so callers of getLite such as
     * RegisterFragment depend on initSDK having run.
     */
    private static PritatixServiceLite sLite;

    /**
     * Channel SDK objects in the order Googleplay, Facebook, Twitter, which is also the order
     * lifecycle calls reach them. A second initSDK puts under the same names, so entries are
     * replaced rather than added.
     */
    private final Map<String, ChannelSdkBase> mChannelMap = new LinkedHashMap<>();
    /**
     * ChannelService wrappers under the same names, each initialised with the session's activity
     * and callback.
     */
    private final Map<String, IChannelService> mChannelServices = new LinkedHashMap<>();

    /**
     * The lite of the running SDK, for the pages (register, find password) that answer on its
     * handler.
     */
    public static IPritatixLite getLite() {
        return sLite;
    }

    @Override
    public void initSDK(Activity activity, IPritaTixCallback callback) {
        // Runs first because addChannel below hands mActivity and mIPritaTixCallback to every
        // channel, so those fields must already hold this session's values.
        super.initSDK(activity, callback);
        // Clears the in-memory logged-in user before anything can log in; the saved auto-login
        // user stays on the device.
        PritatixUserManagerLite.getInstance().init(activity);
        // Rebuilds the plugs from the "plugs" property before the channels are given PlugManager
        // as their callback service.
        PlugManager.getInstance().init(activity);
        addChannel("Googleplay", new GoogleplaySdkUser(activity, "Googleplay"));
        addChannel("Facebook", new FacebookSdkUser(activity, "Facebook"));
        addChannel("Twitter", new TwitterSdkUser(activity, "Twitter"));
        // The lite is made after the three channels, so the map it is handed already holds all of
        // them.
        sLite = new PritatixServiceLite();
        sLite.init(activity, callback, PlugManager.getInstance());
        sLite.setChannelMap(mChannelMap);
        // With a connect callback set, a channel login of another account bound to the same
        // channel asks before switching (PritatixServiceLite what 0).
        sLite.setConnectCallback(new Callable<Integer>() {
            @Override
            public void call(Integer result) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "connect result " + result);
            }
        });
        // Set only once the lite exists, because every account method below dereferences sLite.
        isServiceInit = true;
    }

    /**
     * Wires one channel to the game callback and PlugManager and initialises it, then records it
     * and a ChannelService wrapper under name; a repeated name replaces the earlier pair.
     */
    private void addChannel(String name, ChannelSdkBase channelSdk) {
        channelSdk.setPritaTixCallback(mIPritaTixCallback);
        channelSdk.setCallBackService(PlugManager.getInstance());
        channelSdk.init();
        mChannelMap.put(name, channelSdk);
        ChannelService service = new ChannelService(channelSdk);
        service.initSDK(mActivity, mIPritaTixCallback);
        mChannelServices.put(name, service);
    }

    /**
     * Exact-name lookup, unlike findChannel: "Twitter" finds the wrapper, but "twitter" returns
     * null.
     */
    public IChannelService getChannelService(String channelName) {
        return mChannelServices.get(channelName);
    }

    /**
     * The channel whose name equals the given one ignoring case, or null.
     */
    private ChannelSdkBase findChannel(String name) {
        // Scans the entries and returns the first whose name matches ignoring case, so
        // "GOOGLEPLAY" returns the Googleplay channel.
        for (Map.Entry<String, ChannelSdkBase> entry : mChannelMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Override
    public void login(IPritaTixCallback callback) {
        // The callback argument is not passed on here or in the account methods below; the lite
        // was given the initSDK callback instead.
        sLite.login();
    }

    @Override
    public boolean logout(IPritaTixCallback callback) {
        sLite.logout();
        return true;
    }

    @Override
    public void accountCenter(IPritaTixCallback callback) {
        sLite.accountCenter();
    }

    @Override
    public void fastRegister(IPritaTixCallback callback) {
        sLite.fastLogin();
    }

    @Override
    public void pritatixLogin(IPritaTixCallback callback) {
        sLite.pritatixLogin();
    }

    @Override
    public void register(IPritaTixCallback callback) {
        // Opens the page by its string key; the register page answers on the lite's handler, which
        // it reaches through getLite.
        sLite.openSdkActivity("register");
    }

    @Override
    public void findPwd(IPritaTixCallback callback) {
        sLite.openSdkActivity("findPwd");
    }

    @Override
    public void getPayOrderStatus(String gameOrder, Callable<String> call) {
        sLite.getPayOrderStatus(gameOrder, call);
    }

    @Override
    public void pay(String payJson, IPritaTixCallback callback) {
        // The pay channel is named by the CHANNEL_PAY_PROXY property and matched ignoring case;
        // when no channel name matches, nothing is called.
        ChannelSdkBase channelSdk = findChannel(PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_PAY_PROXY));
        if (channelSdk != null) {
            channelSdk.doSdkPay(payJson, callback);
        }
    }

    @Override
    public void getChannelExtInfo(String key, String data, Callable<String> call) {
        // key selects the channel ignoring case; for an unknown key, call is never invoked.
        ChannelSdkBase channelSdk = findChannel(key);
        if (channelSdk != null) {
            channelSdk.getChannelExtInfo(data, call);
        }
    }

    @Override
    public void activate(IPritaTixCallback callback) {
        // This is the object the user manager holds, so setting game and channel number changes
        // the logged-in user itself; when nobody is logged in, the dialog receives null.
        UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
        if (loginUser != null) {
            loginUser.setGame(mGame);
            loginUser.setChannelNo(mChannelNo);
        }
        ActivateDialog activateDialog = new ActivateDialog(mActivity, callback);
        activateDialog.setUserBean(loginUser);
        activateDialog.showActivatePage();
    }

    @Override
    public void helper(String param1, String param2, String param3, IPritaTixCallback callback) {
        // Only param1 is passed to start, under the key "aihelp", and the result is only logged.
        start("aihelp", new Callable<Object>() {
            @Override
            public void call(Object result) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "helper result " + result);
            }
        }, param1);
    }

    /**
     * Reports a login made outside the lite (game activation) to the plugs and the game, in the
     * same form as PritatixServiceLite's login result. The reported user (with the session token
     * the activation gave) becomes the logged-in and saved user, so the next start logs it in.
     */
    @Override
    public void loginNotify(String userJson) {
        UserBean userBean = new Gson().fromJson(userJson, UserBean.class);
        // Saved before reporting, so the plugs and the game already find this user logged in when
        // they are notified.
        PritatixUserManagerLite.getInstance().saveNewUser(mActivity, userBean);
        LoginBackBean writeBean = new LoginBackBean();
        // The reported user id is the sid.
        writeBean.setUserId(userBean.getSid());
        writeBean.setChannelNo(mChannelNo);
        writeBean.setGame(mGame);
        writeBean.setUserName(userBean.getUsername());
        writeBean.setStatus(userBean.getStatus());
        writeBean.setMemo(ResUtil.getString(mActivity, "lt_login_success_msg"));
        writeBean.setStatusCode("0");
        writeBean.setBind(userBean.getBind());
        writeBean.setToken(userBean.getToken());
        writeBean.setTimestamp(userBean.getTimestamp());
        // isGuest is "1" only when isFast equals "1"; null or any other value gives "0".
        writeBean.setIsGuest("1".equals(userBean.getIsFast()) ? "1" : "0");
        String resultData = writeBean.objToStr();
        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
        // The plugs' login listeners are told first, then the game callback, which may be null.
        PlugManager.getInstance().loginCallBack(resultData, mIPritaTixCallback);
        if (mIPritaTixCallback != null) {
            mIPritaTixCallback.loginCallBack(resultData);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Channels are called after BaseService, in Googleplay, Facebook, Twitter order; the
        // lifecycle methods below follow the same pattern.
        for (ChannelSdkBase channelSdk : mChannelMap.values()) {
            channelSdk.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (ChannelSdkBase channelSdk : mChannelMap.values()) {
            channelSdk.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (ChannelSdkBase channelSdk : mChannelMap.values()) {
            channelSdk.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (ChannelSdkBase channelSdk : mChannelMap.values()) {
            channelSdk.onStop();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        for (ChannelSdkBase channelSdk : mChannelMap.values()) {
            channelSdk.onRestart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (ChannelSdkBase channelSdk : mChannelMap.values()) {
            channelSdk.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (ChannelSdkBase channelSdk : mChannelMap.values()) {
            channelSdk.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ChannelSdkBase channelSdk : mChannelMap.values()) {
            channelSdk.onActivityResult(requestCode, resultCode, data);
        }
        // Only activity results also reach the lite, after every channel has seen them; the other
        // lifecycle calls stop at the channels.
        sLite.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (ChannelSdkBase channelSdk : mChannelMap.values()) {
            channelSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
