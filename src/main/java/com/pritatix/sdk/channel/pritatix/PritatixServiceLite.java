/*
 * Runs the lite account flow: auto, guest and dialog login, logout, quit, channel binding and
 * follow-up account actions. All asynchronous results come back as messages on one Handler. init
 * must run first. It stores the host activity and callbacks, reads game, channel and media values
 * from properties, builds the login dialog, and gives the same Handler to ChannelSdkBase so
 * channel SDKs post to it as well. A message from a channel SDK carries the channel name in obj,
 * while one from this SDK's own dialog leaves obj null. A successful login may pass through a
 * switch-account prompt and a privacy dialog before its LoginBackBean JSON reaches CallBackService
 * and IPritaTixCallback.
 */
package com.pritatix.sdk.channel.pritatix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkFragmentActivity;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.view.AccountCenter;
import com.pritatix.sdk.channel.pritatix.view.ForgetPasswordFragment;
import com.pritatix.sdk.channel.pritatix.view.LoginDialogLite;
import com.pritatix.sdk.channel.pritatix.view.PrivacyProtocolDialog;
import com.pritatix.sdk.channel.pritatix.view.RegisterFragment;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements IPritatixLite by sending network work to PritatixSdkUserLite and user storage to the
 * PritatixUserManagerLite singleton. The instance itself holds only the activity, the callbacks,
 * the channel map and the config values captured in init.
 */
public class PritatixServiceLite implements IPritatixLite {

    /**
     * Set by init and used for every dialog, toast, resource lookup and activity start, so nothing
     * here works before init has run.
     */
    private Activity mActivity;

    /**
     * Called with 1 once a channel login is accepted and with 2 after a successful bind. It may be
     * null, so every call to it is guarded.
     */
    private Callable<Integer> mConnectCallback;
    /**
     * Channel name to channel SDK, supplied by setChannelMap. It must be set before logout, a
     * failure message with a channel name, or a bind result arrives, because those paths look it
     * up directly.
     */
    private Map<String, ChannelSdkBase> mChannelMap;
    /**
     * Last channel name taken from a failure or action message.
     */
    private String mChannelName;
    private IPritaTixCallback mIPritaTixCallback;
    private CallBackService mCallBackService;
    /**
     * Built in init with the shared Handler, so the dialog's own login results arrive here with a
     * null obj.
     */
    private LoginDialogLite mLoginDialog;
    /**
     * Holds the channel SDK being signed out after a failed channel login or a declined account
     * switch.
     */
    private ChannelSdkBase mChannelSdkBase;

    /**
     * Game, game name, channel number and media are read from properties in init. They are stamped
     * onto outgoing user beans, request maps and result JSON.
     */
    private String mGame;
    private String mGameName;
    private String mChannelNo;
    private String mMedia;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * every branch below runs on that thread and may touch views. The annotation only silences the
     * lint warning about a non-static inner handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // login success
                    ProgressUtil.dismiss();
                    Bundle data = msg.getData();
                    // Set by the sender for registrations. It makes finalAfterLoginSuccess also
                    // call registerCallBack, and it sends privacy report node "2" instead of "1".
                    boolean isRegister = data.getBoolean("isRegister", false);
                    // A non-null obj marks a login that came through a channel SDK. The channel
                    // name is copied into the bundle so doAfterLoginSuccess can take the nickname
                    // and channel type from that SDK.
                    if (msg.obj != null) {
                        data.putString("channelName", msg.obj.toString());
                        if (mConnectCallback != null) {
                            UserBean loginUserBean = PritatixUserManagerLite.getInstance().getLoginUser();
                            // The switch prompt appears only when another username is already
                            // logged in, this is not a registration, and the current user's bind
                            // string contains this channel type as text. Example: bind "1,3" with
                            // channelType 3 contains "3", so the dialog is shown.
                            if (loginUserBean != null && !data.get("username").equals(loginUserBean.getUsername()) && !isRegister &&
                                    !TextUtils.isEmpty(loginUserBean.getBind()) && loginUserBean.getBind().contains(String.valueOf(data.getInt("channelType")))) {
                                String channelName = String.valueOf(msg.obj);
                                remindSwitchAccount(channelName, data, isRegister);
                                // Returning here leaves the connect callback and the success
                                // handling to the buttons of remindSwitchAccount.
                                return;
                            } else {
                                mConnectCallback.call(1);
                            }
                        }
                        // Reached after the connect callback, or directly when no connect callback
                        // is registered.
                        doAfterLoginSuccess(data, isRegister);
                    } else {
                        // For a login from this SDK's own dialog, the switch check runs only while
                        // the dialog is visible. A different stored username raises the reminder
                        // with a null channel name, so confirming it will not call the connect
                        // callback.
                        if (mLoginDialog != null && mLoginDialog.isVisible()) {
                            mLoginDialog.dismiss();
                            UserBean loginUserBean = PritatixUserManagerLite.getInstance().getLoginUser();
                            if (loginUserBean != null && !data.get("username").equals(loginUserBean.getUsername())) {
                                remindSwitchAccount(null, data, isRegister);
                            } else {
                                doAfterLoginSuccess(data, isRegister);
                            }
                        } else {
                            // Auto-login and other paths with no visible dialog skip the switch
                            // check entirely.
                            doAfterLoginSuccess(data, isRegister);
                        }
                    }
                    break;
                case 2: // login failure
                    ProgressUtil.dismiss();
                    Bundle errorBundle = msg.getData();
                    // If the sender gave no status, the failure status defaults to "2".
                    String errorStatus = errorBundle.getString("status", "2"), errorMemo = errorBundle.getString("memo");
                    // On a channel login failure the channel SDK is signed out. If no SDK user is
                    // logged in either, the toast text is replaced with the first-login failure
                    // message and a guest login starts instead. The game's login callback is not
                    // called on this path.
                    if (msg.obj != null) {
                        mChannelName = String.valueOf(msg.obj);
                        mChannelSdkBase = mChannelMap.get(mChannelName);
                        if (mChannelSdkBase != null) {
                            mChannelSdkBase.doSdkLogout(null);
                        }
                        if (!PritatixUserManagerLite.getInstance().isUserLogin()) {
                            errorMemo = ResUtil.getString(mActivity, "lt_first_login_fail_msg");
                            fastLogin();
                        }
                        Toast.makeText(mActivity, errorMemo, Toast.LENGTH_SHORT).show();
                    } else {
                        // On a failure from this SDK's own flow, the tip appears in the dialog if
                        // it is showing. The failure JSON goes only to the game's callback, not to
                        // CallBackService.
                        if (mLoginDialog != null && mLoginDialog.isVisible()) {
                            mLoginDialog.showLoginTip(errorMemo);
                        }
                        LoginBackBean writeBean = new LoginBackBean();
                        writeBean.setStatus(errorStatus);
                        writeBean.setMemo(errorMemo);
                        String jsonStr = writeBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, jsonStr);
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.loginCallBack(jsonStr);
                        }
                    }
                    break;
                // Channel SDKs post here with the channel name in obj and an "action" key in the
                // bundle, which processAction uses to choose what to show or request.
                case 10: // channel action to process
                    ProgressUtil.dismiss();
                    mChannelName = String.valueOf(msg.obj);
                    data = msg.getData();
                    processAction(mChannelName, data);
                    break;
                // A missing status or memo is filled with "1" and the logout success string.
                // logout() posts an empty message, so it always reports these defaults.
                case 7: // logout success
                    LoginBackBean loginBackBeanOut = new LoginBackBean();
                    Bundle logoutData = msg.getData();
                    if (logoutData == null || TextUtils.isEmpty(logoutData.getString("status"))) {
                        loginBackBeanOut.setStatus("1");
                    } else {
                        loginBackBeanOut.setStatus(logoutData.getString("status"));
                    }
                    if (logoutData == null || TextUtils.isEmpty(logoutData.getString("memo"))) {
                        loginBackBeanOut.setMemo(ResUtil.getString(mActivity, "lt_logout_success_msg"));
                    } else {
                        loginBackBeanOut.setMemo(logoutData.getString("memo"));
                    }
                    String logoutResultData = loginBackBeanOut.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, logoutResultData);
                    // Both receivers get the same JSON: CallBackService is passed the game
                    // callback, and then the game callback is also called directly.
                    if (mCallBackService != null) {
                        mCallBackService.logoutCallBack(logoutResultData, mIPritaTixCallback);
                    }
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginOutCallBack(logoutResultData);
                    }
                    break;
                // Quit uses the same defaulting as logout, but with status "3". Only the game
                // callback is notified.
                case 8: // quit success
                    LoginBackBean loginBackBeanQuit = new LoginBackBean();
                    Bundle quitData = msg.getData();
                    if (quitData == null || TextUtils.isEmpty(quitData.getString("status"))) {
                        loginBackBeanQuit.setStatus("3");
                    } else {
                        loginBackBeanQuit.setStatus(quitData.getString("status"));
                    }
                    if (quitData == null || TextUtils.isEmpty(quitData.getString("memo"))) {
                        loginBackBeanQuit.setMemo(ResUtil.getString(mActivity, "lt_quit_success_msg"));
                    } else {
                        loginBackBeanQuit.setMemo(quitData.getString("memo"));
                    }
                    String quitResultData = loginBackBeanQuit.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, quitResultData);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.quitCallBack(quitResultData);
                    }
                    break;
                // The server message is always toasted. Follow-up work happens only when status is
                // "1" and type is "bind".
                case 9: // bind result
                    ProgressUtil.dismiss();
                    data = msg.getData();
                    Toast.makeText(mActivity, data.getString("message"), Toast.LENGTH_LONG).show();
                    if ("1".equals(data.getString("status"))
                            && "bind".equals(data.getString("type"))) {
                        if (mConnectCallback != null) {
                            mConnectCallback.call(2);
                        }
                        UserBean userBean = PritatixUserManagerLite.getInstance().getLoginUser();
                        // Only when the bind string holds a single entry, meaning no comma, is the
                        // stored auto-login user updated. It takes the channel's nickname, the
                        // bind string and the channel type, is saved, and is greeted with a
                        // welcome bar. A bind string with several entries gets only the toast and
                        // the connect callback.
                        if (!userBean.getBind().contains(",")) {
                            ChannelSdkBase channelSdk = mChannelMap.get(ChannelUtil.getChannelName(userBean.getChannelType()));
                            if (channelSdk != null) {
                                UserBean autoLoginUser = PritatixUserManagerLite.getInstance().getAutoLoginUser(mActivity);
                                if (channelSdk.getLoginUser() != null) {
                                    autoLoginUser.setNickName(channelSdk.getLoginUser().getNickName());
                                }
                                autoLoginUser.setBind(userBean.getBind());
                                autoLoginUser.setChannelType(userBean.getChannelType());
                                PritatixUserManagerLite.getInstance().saveNewUser(mActivity, autoLoginUser);
                                int styleTheme = ResUtil.getResId(mActivity,"style", "PritatixCustomDialog");
                                new WelcomeBar(mActivity, styleTheme).show(autoLoginUser.getNickName());
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void init(Activity activity, IPritaTixCallback callback, CallBackService callBackService) {
        mActivity = activity;
        mIPritaTixCallback = callback;
        mCallBackService = callBackService;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mMedia = PropertiesUtil.getPropertiesValue("media");
        mLoginDialog = new LoginDialogLite(mActivity, mHandler);
        ChannelSdkBase.setPritatixHandler(mHandler);
    }

    @Override
    public void setChannelMap(Map<String, ChannelSdkBase> channelMap) {
        mChannelMap = channelMap;
    }

    @Override
    public void setConnectCallback(Callable<Integer> connectCallback) {
        mConnectCallback = connectCallback;
    }

    @Override
    public UserBean getLoginUser() {
        return PritatixUserManagerLite.getInstance().getLoginUser();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void login() {
        UserBean loginUser = PritatixUserManagerLite.getInstance().getAutoLoginUser(mActivity);
        if (loginUser != null) {
            if (PritatixUserManagerLite.getInstance().isGuestUser(loginUser.getUsername())) {//游客自动登录
                loginUser.setIsFast("1");
            }
            loginUser.setGame(mGame);
            loginUser.setChannelNo(mChannelNo);
            PritatixSdkUserLite.doSdkLogin(mActivity, loginUser, mHandler, true);
        } else {
            PermissionUtil.requestPermission(mActivity, 260
                    , ResUtil.getString(mActivity, "lt_request_permission_msg"), new PermissionUtil.PermissionGrant() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            PritatixSDK.getInstance("Googleplay").switchAccount(null);
                        }
                    }, PermissionUtil.TYPE_STORAGE, 100);
        }
    }

    @Override
    public void fastLogin() {
        PermissionUtil.requestPermission(mActivity, 260
                , ResUtil.getString(mActivity, "lt_request_permission_msg"), new PermissionUtil.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        UserBean userBean = PritatixUserManagerLite.getInstance().loadGuestUser(mActivity);
                        if (userBean == null) {
                            userBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
                        }
                        userBean.setGame(mGame);
                        userBean.setChannelNo(mChannelNo);
                        userBean.setMedia(mMedia);
                        PritatixSdkUserLite.guestLogin(mActivity, userBean, mHandler, false);
                    }
                }, PermissionUtil.TYPE_STORAGE);
    }

    @Override
    public void pritatixLogin() {
        if (mLoginDialog != null) {
            mLoginDialog.showHomePage();
        }
    }

    @Override
    public boolean isUserLogin() {
        return PritatixUserManagerLite.getInstance().isUserLogin();
    }

    @Override
    public void logout() {
        ChannelSdkBase channelSdk = mChannelMap.get("Googleplay");
        if (channelSdk != null) {
            channelSdk.doSdkLogout(null);
        }
        PritatixUserManagerLite.getInstance().userLogout(mActivity);
        mHandler.sendEmptyMessage(7);
    }

    @Override
    public void checkChannelBindStatus(UserBean userBean) {
        // The result is sent to mHandler and comes back through one of its message branches.
        PritatixSdkUserLite.checkChannelBindStatus(mActivity, userBean, mHandler);
    }

    @Override
    public void accountCenter() {
        if (PritatixUserManagerLite.getInstance().isUserLogin()) {
            new AccountCenter().show(mActivity);
        } else {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_login_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void openSdkActivity(String name) {
        String fragmentName = "";
        if ("register".equals(name)) {
            fragmentName = RegisterFragment.class.getName();
        } else if ("findPwd".equals(name)) {
            fragmentName = ForgetPasswordFragment.class.getName();
        }
        Bundle bundle = new Bundle();
        bundle.putString("layout", "activity_fragment");
        bundle.putString("fragmentName", fragmentName);
        Intent intent = new Intent();
        intent.setClass(mActivity, SdkFragmentActivity.class);
        intent.putExtras(bundle);
        mActivity.startActivityForResult(intent, 1);
    }

    @Override
    public void getPayOrderStatus(String gameOrder, Callable<String> payCallback) {
        Map<String, String> payParams = new HashMap<>();
        payParams.put("gameOrder", gameOrder);
        payParams.put("game", mGame);
        payParams.put("channelNo", mChannelNo);
        PritatixSdkUserLite.getPayOrderStatus(payParams, payCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            login();
        }
    }

    /**
     * Rebuilds the user from the bundle and replaces nickname and channel type with the channel
     * SDK's own user when a channel name is present. It fills the result with statusCode "0",
     * saves the user, then either shows the privacy dialog or finishes at once.
     */
    private void doAfterLoginSuccess(Bundle data, boolean isRegister) {
        UserBean userBean = PritatixSdkUserLite.getLoginUserInfo(data);
        String channelName = data.getString("channelName");
        if (!TextUtils.isEmpty(channelName)) {
            ChannelSdkBase channelSdk = mChannelMap.get(channelName);
            if (channelSdk != null && channelSdk.getLoginUser() != null) {
                userBean.setNickName(channelSdk.getLoginUser().getNickName());
                userBean.setChannelType(channelSdk.getLoginUser().getChannelType());
            }
        }
        LoginBackBean writeBean = new LoginBackBean();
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
        // Priority "0" marks a guest login: the user becomes fast, and isGuest is "1" only for
        // channelType 0. Example: priority "0" with channelType 2 gives isFast "1" and isGuest
        // "0". Other priorities leave isGuest unset.
        if ("0".equals(data.getString("priority"))) {//游客
            userBean.setIsFast("1");
            if (data.getInt("channelType") == 0) {
                writeBean.setIsGuest("1");
            } else {
                writeBean.setIsGuest("0");
            }
        }
        // The user is saved before the privacy dialog, so it stays stored even if the dialog is
        // never confirmed.
        PritatixUserManagerLite.getInstance().saveNewUser(mActivity, userBean);
        String resultData = writeBean.objToStr();
        if (!PritatixUserManagerLite.getInstance().isPrivacyPolicyValid(userBean)) {
            // Runs when the user agrees. It reports consent with node "2" for a registration or
            // "1" for a login, records the agreement locally so the check passes next time, and
            // only then delivers the login result.
            new PrivacyProtocolDialog().show(mActivity, new Callable() {
                @Override
                public void call(Object obj) {
                    Map<String, String> reportParams = new HashMap<>();
                    reportParams.put("channel", mChannelNo);
                    reportParams.put("account", userBean.getSid());
                    reportParams.put("gameCode", mGame);
                    reportParams.put("node", isRegister ? "2" : "1");
                    PritatixSdkUserLite.reportPrivacyPolicyPermission(reportParams);
                    PritatixUserManagerLite.getInstance().addAgreePrivacyPolicyRecord(userBean);
                    finalAfterLoginSuccess(userBean, resultData, isRegister);
                }
            });
        } else {
            finalAfterLoginSuccess(userBean, resultData, isRegister);
        }
    }

    /**
     * A registration result goes only to CallBackService. A login result goes to CallBackService
     * and is also passed directly to the game callback.
     */
    private void finalAfterLoginSuccess(UserBean loginUser, String resultData, boolean isRegister) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
        if (mCallBackService != null) {
            if (isRegister) {
                mCallBackService.registerCallBack(resultData, mIPritaTixCallback);
            }
            mCallBackService.loginCallBack(resultData, mIPritaTixCallback);
        }
        if (mIPritaTixCallback != null) {
            mIPritaTixCallback.loginCallBack(resultData);
        }
        int styleTheme = ResUtil.getResId(mActivity,"style", "PritatixCustomDialog");
        String nickName = loginUser.getNickName();
        // The welcome name falls back from the nickname to the guest label for fast users, and
        // then to the username.
        if (TextUtils.isEmpty(nickName)) {
            if ("1".equals(loginUser.getIsFast())) {
                nickName = ResUtil.getString(mActivity, "lt_guest_text");
            } else {
                nickName = loginUser.getUsername();
            }
        }
        new WelcomeBar(mActivity, styleTheme).show(nickName);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Confirm sits on the negative
     * button and cancel on the positive one. Confirm continues the login and calls the connect
     * callback only for channel logins. Cancel signs out the channel SDK, and no login result is
     * sent.
     */
    private void remindSwitchAccount(final String channelName, final Bundle data, final boolean isRegister) {
        new CustomAlertDialog(mActivity).setTitle(ResUtil.getString(mActivity,"lt_hint_text")).setCancelable(

                false).setMessage(ResUtil.getString(mActivity,"lt_switch_remind_msg")).setNegativeButton(ResUtil.getString(mActivity,"lt_confirm_text"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mConnectCallback != null && !TextUtils.isEmpty(channelName)) {
                    mConnectCallback.call(1);
                }
                doAfterLoginSuccess(data, isRegister);
            }
        }).setPositiveButton(ResUtil.getString(mActivity,"lt_cancel_text"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(channelName)) {
                    mChannelSdkBase = mChannelMap.get(channelName);
                    if (mChannelSdkBase != null) {
                        mChannelSdkBase.doSdkLogout(null);
                    }
                }
            }
        }).create().show();
    }

    /**
     * Called only from message 10. The bundle's "action" chooses one branch, and an unknown or
     * missing action does nothing.
     */
    private void processAction(final String channelName, final Bundle data) {
        String action = data.getString("action");
        // Creates new registration info tagged with the channel's cid and type, then guest-logs in
        // with the true flag. If no registration info can be created, nothing is sent.
        if ("create".equals(action)) {
            PermissionUtil.requestPermission(mActivity, 260
                    , ResUtil.getString(mActivity, "lt_request_permission_msg"), new PermissionUtil.PermissionGrant() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            UserBean loginUserBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
                            if (loginUserBean != null) {
                                loginUserBean.setCid(data.getString("cid"));
                                loginUserBean.setChannelType(data.getInt("channelType"));
                                loginUserBean.setGame(mGame);
                                loginUserBean.setChannelNo(mChannelNo);
                                loginUserBean.setMedia(mMedia);
                                PritatixSdkUserLite.guestLogin(mActivity, loginUserBean, mHandler, true);
                            }
                        }
                    }, PermissionUtil.TYPE_STORAGE);
        } else if ("switch".equals(action)) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(mActivity);
            customAlertDialog.setTitle(ResUtil.getString(mActivity, "lt_hint_text"));
            customAlertDialog.setCancelable(false);
            customAlertDialog.setMessage(ResUtil.getString(mActivity, "lt_account_binded_msg"));
            customAlertDialog.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), null);
            CustomAlertDialog customDialog = customAlertDialog.create();
            customDialog.show();
        } else if ("bind".equals(action)) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(mActivity);
            customAlertDialog.setTitle(ResUtil.getString(mActivity, "lt_hint_text"));
            customAlertDialog.setCancelable(false);
            customAlertDialog.setMessage(ResUtil.getString(mActivity, "lt_bind_remind_msg"));
            customAlertDialog.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChannelSdkBase channelSdk = mChannelMap.get(channelName);
                    if (channelSdk != null) {
                        UserBean currentUser = PritatixUserManagerLite.getInstance().getLoginUser();
                        if (currentUser == null) {
                            return;
                        }
                        UserBean userBean = new UserBean();
                        userBean.setGame(SdkConfigManager.getInstanse().getGame());
                        userBean.setUsername(currentUser.getUsername());
                        userBean.setCid(data.getString("cid"));
                        userBean.setChannelType(data.getInt("channelType"));
                        PritatixSdkUserLite.doSdkBindAccount(mActivity, userBean, mHandler);
                    }
                }
            });
            customAlertDialog.setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), null);
            CustomAlertDialog customDialog = customAlertDialog.create();
            customDialog.show();
        } else if ("checkBind".equals(action)) {
            UserBean userBean = new UserBean();
            userBean.setGame(mGame);
            userBean.setCid(data.getString("cid"));
            userBean.setChannelType(data.getInt("channelType"));
            checkChannelBindStatus(userBean);
        } else if ("upgradeAccount".equals(action)) {
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
            }
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(mActivity);
            customAlertDialog.setTitle(ResUtil.getString(mActivity, "lt_hint_text"));
            customAlertDialog.setCancelable(false);
            customAlertDialog.setMessage(ResUtil.getString(mActivity, "lt_guest_upgrade_msg"));
            customAlertDialog.setNegativeButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserBean userBean = new UserBean();
                    userBean.setGame(mGame);
                    userBean.setUsername(data.getString("username"));
                    userBean.setUserpwd(data.getString("userpwd"));
                    userBean.setSid(data.getString("sid"));
                    userBean.setChannelNo(mChannelNo);
                    PritatixSdkUserLite.upgradeAccount(mActivity, userBean, mHandler);
                }
            });
            customAlertDialog.setPositiveButton(ResUtil.getString(mActivity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            CustomAlertDialog customDialog = customAlertDialog.create();
            customDialog.show();
        } else if ("activateGame".equals(action)) {
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
            }
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(mActivity);
            customAlertDialog.setTitle(ResUtil.getString(mActivity, "lt_hint_text"));
            customAlertDialog.setCancelable(false);
            customAlertDialog.setMessage(ResUtil.getString(mActivity, "lt_activate_game_msg"));
            customAlertDialog.setNegativeButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserBean userBean;
                    userBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
                    userBean.setGame(mGame);
                    userBean.setUsername(data.getString("username"));
                    userBean.setUserpwd(data.getString("userpwd"));
                    userBean.setChannelNo(mChannelNo);
                    userBean.setMedia(mMedia);
                    PritatixSdkUserLite.activateGame(mActivity, userBean, mHandler);
                }
            });
            customAlertDialog.setPositiveButton(ResUtil.getString(mActivity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            CustomAlertDialog customDialog = customAlertDialog.create();
            customDialog.show();
        } else if ("guestLogin".equals(action)) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(mActivity);
            customAlertDialog.setTitle(ResUtil.getString(mActivity, "lt_hint_text"));
            customAlertDialog.setCancelable(false);
            customAlertDialog.setMessage(ResUtil.getString(mActivity, "lt_auto_login_fail_msg"));
            customAlertDialog.setNegativeButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PritatixUserManagerLite.getInstance().userLogout(mActivity);
                    fastLogin();
                }
            });
            customAlertDialog.setPositiveButton(ResUtil.getString(mActivity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            CustomAlertDialog customDialog = customAlertDialog.create();
            customDialog.show();
        }
    }

}
