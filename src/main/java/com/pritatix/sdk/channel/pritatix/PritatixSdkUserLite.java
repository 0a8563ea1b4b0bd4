package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.net.URLEncoder;
import java.util.Map;

/**
 * The lite account calls. Each is a form POST to loginUrl + "/lite/..." on a background thread,
 * answered on the given handler (PritatixServiceLite's): what 0 login success (Bundle username,
 * sid, token, timestamp, bind, channelType, priority, isRegister, status), what 2 login
 * failure (status "2", memo), what 10 an action for the lite, what 9 a bind result.
 */
public class PritatixSdkUserLite {

    private static final int TIMEOUT = 10000;

    /**
     * Posts the pairs (key, value, ...) whose value is not null, URL-encoded; returns the reply's
     * flat JSON, or null when there is no reply or it is not JSON.
     */
    private static Map<String, String> post(String path, String... pairs) {
        StringBuilder body = new StringBuilder();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    body.append(body.length() > 0 ? "&" : "").append(pairs[i]).append("=").append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
                }
            }
            String reply = HttpUtil.httpPost(SdkConfigManager.getInstanse().getLoginUrl() + path, body.toString(), TIMEOUT);
            return new Gson().fromJson(reply, new TypeToken<Map<String, String>>() {}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isSuccess(Map<String, String> reply) {
        return reply != null && BaseConstantUtil.STATUS_SUCCESS.equals(reply.get("status"));
    }

    /**
     * The error text lt_<code> with XXX replaced by the action, else the server's message; with no
     * reply, lt_data_format_msg.
     */
    private static String memo(Activity activity, Map<String, String> reply, String actionRes) {
        if (reply == null) {
            return ResUtil.getString(activity, "lt_data_format_msg");
        }
        String tip = ResUtil.getErrorcodeString(activity, reply.get("status"));
        return TextUtils.isEmpty(tip) ? reply.get("message") : tip.replace("XXX", ResUtil.getString(activity, actionRes));
    }

    private static void send(Handler handler, int what, Bundle data, Object obj) {
        Message msg = handler.obtainMessage(what, obj);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    private static Bundle loginBundle(Map<String, String> reply) {
        Bundle bundle = new Bundle();
        for (String key : new String[]{"username", "sid", "token", "timestamp", "bind", "priority"}) {
            bundle.putString(key, reply.get(key));
        }
        String channelType = reply.get("channelType");
        bundle.putInt("channelType", TextUtils.isEmpty(channelType) ? 0 : Integer.parseInt(channelType));
        bundle.putBoolean("isRegister", "1".equals(reply.get("isRegister")));
        bundle.putString("status", BaseConstantUtil.STATUS_SUCCESS);
        return bundle;
    }

    /**
     * An account reply: what 0 with obj (a channel name or null), else what 2 {status "2", memo}.
     */
    private static void answerLogin(Activity activity, Handler handler, Map<String, String> reply, Object obj) {
        if (isSuccess(reply)) {
            send(handler, 0, loginBundle(reply), obj);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("status", "2");
            bundle.putString("memo", memo(activity, reply, "lt_lite_login_text"));
            send(handler, 2, bundle, null);
        }
    }

    private static void runInBackground(Activity activity, Runnable task) {
        ProgressUtil.show(activity, ResUtil.getString(activity, "lt_wait_login_msg"), null);
        new Thread(task).start();
    }

    /**
     * /lite/login with the password, or the saved token when there is none. isAuto (a saved user):
     * 10003/10005 offer a guest login instead.
     */
    public static void doSdkLogin(final Activity activity, final UserBean user, final Handler handler, final boolean isAuto) {
        runInBackground(activity, new Runnable() {
            @Override
            public void run() {
                boolean byPwd = !TextUtils.isEmpty(user.getUserpwd());
                Map<String, String> reply = post("/lite/login", "username", user.getUsername(),
                        byPwd ? "userpwd" : "token", byPwd ? user.getUserpwd() : user.getToken(),
                        "game", user.getGame(), "channelNo", user.getChannelNo());
                String status = reply == null ? null : reply.get("status");
                UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
                Bundle data = new Bundle();
                if (isAuto && ("10003".equals(status) || "10005".equals(status))) {
                    data.putString("action", "guestLogin");
                } else if ("10012".equals(status)) {
                    data.putString("action", "activateGame");
                    data.putString("username", user.getUsername());
                    data.putString("userpwd", user.getUserpwd());
                } else if ("10002".equals(status) && loginUser != null && "1".equals(loginUser.getIsFast())) {
                    // An unknown name typed while a guest plays: offer to turn the guest into it.
                    data.putString("action", "upgradeAccount");
                    data.putString("username", user.getUsername());
                    data.putString("userpwd", user.getUserpwd());
                    data.putString("sid", loginUser.getSid());
                } else {
                    answerLogin(activity, handler, reply, null);
                    return;
                }
                send(handler, 10, data, null);
            }
        });
    }

    /**
     * /lite/guestLogin (creates the guest when new). isCreate: a new account for a channel user
     * (cid, channelType), answered with that channel's name; otherwise the guest is kept as the
     * device's guest.
     */
    public static void guestLogin(final Activity activity, final UserBean user, final Handler handler, final boolean isCreate) {
        runInBackground(activity, new Runnable() {
            @Override
            public void run() {
                boolean withChannel = !TextUtils.isEmpty(user.getCid());
                Map<String, String> reply = post("/lite/guestLogin", "username", user.getUsername(), "userpwd", user.getUserpwd(),
                        "game", user.getGame(), "channelNo", user.getChannelNo(), "media", PropertiesUtil.getPropertiesValue("media"),
                        "cid", withChannel ? user.getCid() : null, "channelType", withChannel ? String.valueOf(user.getChannelType()) : null);
                if (isSuccess(reply) && !isCreate) {
                    PritatixUserManagerLite.getInstance().saveGuestUser(activity, user);
                }
                answerLogin(activity, handler, reply, isCreate ? ChannelUtil.getChannelName(user.getChannelType()) : null);
            }
        });
    }

    /**
     * /lite/checkBind: a channel user bound to an account gives action "switch", else "bind".
     */
    public static void checkChannelBindStatus(final Activity activity, final UserBean user, final Handler handler) {
        runInBackground(activity, new Runnable() {
            @Override
            public void run() {
                Map<String, String> reply = post("/lite/checkBind", "game", user.getGame(), "cid", user.getCid(),
                        "channelType", String.valueOf(user.getChannelType()));
                Bundle data = new Bundle();
                if (!isSuccess(reply)) {
                    data.putString("status", reply == null ? "2" : reply.get("status"));
                    data.putString("type", "checkBind");
                    data.putString("message", memo(activity, reply, "lt_lite_bind_text"));
                    send(handler, 9, data, null);
                    return;
                }
                data.putString("action", "1".equals(reply.get("bound")) ? "switch" : "bind");
                data.putString("cid", user.getCid());
                data.putInt("channelType", user.getChannelType());
                send(handler, 10, data, ChannelUtil.getChannelName(user.getChannelType()));
            }
        });
    }

    /**
     * /lite/bind: on success the logged-in user's bind list (and, for its first channel, its
     * channelType) is updated before the result (what 9, type "bind") is sent.
     */
    public static void doSdkBindAccount(final Activity activity, final UserBean user, final Handler handler) {
        runInBackground(activity, new Runnable() {
            @Override
            public void run() {
                Map<String, String> reply = post("/lite/bind", "game", user.getGame(), "username", user.getUsername(),
                        "cid", user.getCid(), "channelType", String.valueOf(user.getChannelType()));
                Bundle data = new Bundle();
                data.putString("type", "bind");
                if (isSuccess(reply)) {
                    UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
                    if (loginUser != null) {
                        loginUser.setBind(reply.get("bind"));
                        if (loginUser.getChannelType() == 0) {
                            loginUser.setChannelType(user.getChannelType());
                        }
                    }
                    data.putString("status", BaseConstantUtil.STATUS_SUCCESS);
                    data.putString("message", reply.get("message"));
                } else {
                    data.putString("status", reply == null ? "2" : reply.get("status"));
                    data.putString("message", memo(activity, reply, "lt_lite_bind_text"));
                }
                send(handler, 9, data, null);
            }
        });
    }

    /**
     * /lite/upgrade: the guest (sid) becomes the named account, which logs in; the device forgets
     * the guest.
     */
    public static void upgradeAccount(final Activity activity, final UserBean user, final Handler handler) {
        runInBackground(activity, new Runnable() {
            @Override
            public void run() {
                Map<String, String> reply = post("/lite/upgrade", "game", user.getGame(), "sid", user.getSid(),
                        "username", user.getUsername(), "userpwd", user.getUserpwd(), "channelNo", user.getChannelNo());
                if (isSuccess(reply)) {
                    PritatixUserManagerLite.getInstance().deleteGuestUser();
                }
                answerLogin(activity, handler, reply, null);
            }
        });
    }

    /**
     * /lite/activateGame: the account gets this game and logs in.
     */
    public static void activateGame(final Activity activity, final UserBean user, final Handler handler) {
        runInBackground(activity, new Runnable() {
            @Override
            public void run() {
                Map<String, String> reply = post("/lite/activateGame", "game", user.getGame(), "username", user.getUsername(),
                        "userpwd", user.getUserpwd(), "channelNo", user.getChannelNo(), "media", PropertiesUtil.getPropertiesValue("media"));
                answerLogin(activity, handler, reply, null);
            }
        });
    }

    /**
     * /lite/register: the new account logs in through the handler (what 0, isRegister) and
     * resultCall gets null; on failure resultCall gets the message. resultCall runs on the UI thread.
     */
    public static void register(final Activity activity, final UserBean user, final Handler handler, final Callable<String> resultCall) {
        runInBackground(activity, new Runnable() {
            @Override
            public void run() {
                final Map<String, String> reply = post("/lite/register", "username", user.getUsername(), "userpwd", user.getUserpwd(),
                        "game", user.getGame(), "channelNo", user.getChannelNo(), "media", PropertiesUtil.getPropertiesValue("media"));
                if (isSuccess(reply)) {
                    Bundle bundle = loginBundle(reply);
                    bundle.putBoolean("isRegister", true);
                    send(handler, 0, bundle, null);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressUtil.dismiss();
                        resultCall.call(isSuccess(reply) ? null : memo(activity, reply, "lt_lite_register_text"));
                    }
                });
            }
        });
    }

    /**
     * /lite/findPwd (userpwd = the new password): resultCall gets the server's message, or the
     * error text. resultCall runs on the UI thread.
     */
    public static void findPwd(final Activity activity, final UserBean user, final Callable<String> resultCall) {
        runInBackground(activity, new Runnable() {
            @Override
            public void run() {
                final Map<String, String> reply = post("/lite/findPwd", "username", user.getUsername(), "userpwd", user.getUserpwd(),
                        "game", user.getGame());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressUtil.dismiss();
                        resultCall.call(isSuccess(reply) ? reply.get("message") : memo(activity, reply, "lt_lite_find_pwd_text"));
                    }
                });
            }
        });
    }

    /**
     * /lite/payOrderStatus with the params (gameOrder, game, channelNo): payCallback gets the reply
     * JSON, or {"status":"2",...} with no reply, on the UI thread.
     */
    public static void getPayOrderStatus(final Map<String, String> params, final Callable<String> payCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> reply = post("/lite/payOrderStatus", "gameOrder", params.get("gameOrder"),
                        "game", params.get("game"), "channelNo", params.get("channelNo"));
                final String result = reply != null ? new Gson().toJson(reply) : "{\"status\":\"2\",\"message\":\"no reply\"}";
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        payCallback.call(result);
                    }
                });
            }
        }).start();
    }

    /**
     * /lite/privacyReport with the params (channel, account, gameCode, node); the reply is not read.
     */
    public static void reportPrivacyPolicyPermission(final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post("/lite/privacyReport", "channel", params.get("channel"), "account", params.get("account"),
                        "gameCode", params.get("gameCode"), "node", params.get("node"));
            }
        }).start();
    }

    /**
     * The user of a what-0 Bundle; priority "0" (a guest) gives isFast "1".
     */
    public static UserBean getLoginUserInfo(Bundle data) {
        UserBean userBean = new UserBean();
        userBean.setSid(data.getString("sid"));
        userBean.setUsername(data.getString("username"));
        userBean.setStatus(data.getString("status"));
        userBean.setBind(data.getString("bind"));
        userBean.setToken(data.getString("token"));
        userBean.setTimestamp(data.getString("timestamp"));
        userBean.setChannelType(data.getInt("channelType"));
        if ("0".equals(data.getString("priority"))) {
            userBean.setIsFast("1");
        }
        return userBean;
    }
}
