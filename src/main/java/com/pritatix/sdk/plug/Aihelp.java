/*
 * Customer-service plug wrapping the AIHelp chat SDK. init reads appKey, appId and domain from the
 * "aihelp" plug config, starts the SDK with a callback that sets isInit, registers for login
 * events and picks a platform label. Login and logout events fill or clear the user id and display
 * name. start needs init to have finished: until the callback fires it only shows a toast. After
 * that it pushes the identity to the SDK and opens the FAQ screen with custom metadata.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Aihelp extends ToolPlug implements IOnLoginListener {
    /**
     * GUEST is added for a guest login and NO_LOGIN when no user has logged in.
     */
    private static final String GUEST = "-游客";
    private static final String NO_LOGIN = "-guest";

    private String mUserId = "";
    private String mUserName = "";
    private String mGameName;
    private String mPlatformName;
    /**
     * Set only by the SDK initialization callback; start refuses to open the chat until then.
     */
    private boolean isInit = false;

    @Override
    public void init(Activity activity) {
        Map<String, Object> config = SdkConfigManager.getInstanse().getPlugConfig("aihelp");
        // String.valueOf turns a missing key into the text "null", so a missing entry is passed on
        // rather than failing here. A missing "aihelp" config map throws here, before the try.
        String appKey = String.valueOf(config.get("appKey"));
        String appId = String.valueOf(config.get("appId"));
        String domainName = String.valueOf(config.get("domain"));

        try {
            ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {
                @Override
                public void onInitialized() {
                    isInit = true;
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "AIHelp elva Initialization Done!");
                }
            });
            ELvaChatServiceSdk.init(activity, appKey, domainName, appId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);  // 游戏名
        PlugManager.getInstance().registerLoginListener(this);

        // Label priority is the jys platform first, then channel 310001, then the default label.
        if ("jys".equals(SdkConfigManager.getInstanse().getPlatform())) { // jys平台
            mPlatformName = ResUtil.getString(activity, "lt_platform_jys");
        } else if ("310001".equals(SdkConfigManager.getInstanse().getChannelNo())) { // 海外渠道
            mPlatformName = ResUtil.getString(activity, "lt_platform_ltoversea");
        } else { // 默认平台
            mPlatformName = ResUtil.getString(activity, "lt_platform_pritatix");
        }
    }

    /**
     * 登录完成
     *
     * @param loginInfo 登录后生成的用户数据 ：json格式的字符串
     */
    @Override
    public void onLogin(String loginInfo) {
        setUserInfo(loginInfo);
    }

    private void setUserInfo(String loginInfo) {
        try {
            JSONObject json = new JSONObject(loginInfo);
            // getString throws when userId is absent, and that happens before any assignment, so a
            // bad payload leaves the old id and name unchanged.
            mUserId = json.getString("userId");
            // Example: platform "P", game "G", userId "42" gives "P-G-42", and with isGuest "1"
            // gives "P-G" + GUEST + "-42".
            mUserName = mPlatformName + "-" + mGameName;
            if ("1".equals(json.optString("isGuest"))) // guest相关
                mUserName += GUEST;
            mUserName += "-" + mUserId;
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "数据解析失败");
        }
    }

    /**
     * 注销完成
     */
    @Override
    public void onLogout(String logoutInfo) {
        mUserName = "";
        mUserId = "";
    }

    @Override
    public void start(Activity activity, Callable callable, String otherMsg) {
        String appName = ResUtil.getString(activity, "app_name");
        // With no login this yields "P-G-guest". It is set before the isInit check and persists
        // until a login or logout replaces it.
        if (StringUtil.isEmpty(mUserName))
            mUserName = mPlatformName + "-" + mGameName + NO_LOGIN;

        // 是否初始化完成
        if (!isInit) {
            Toast.makeText(activity, "初始化未完成，请稍后再试~", Toast.LENGTH_SHORT).show();
            return;
        }
        ELvaChatServiceSdk.setName(appName);
        ELvaChatServiceSdk.setUserId(mUserId);
        ELvaChatServiceSdk.setUserName(mUserName);
        ELvaChatServiceSdk.setServerId("1"); // 默认写死

        // The metadata map is always sent, holding the welcome text only when the resource is
        // non-empty.
        HashMap<String, Object> faqConfig = new HashMap<>();
        HashMap<String, String> usrMetadata = new HashMap<>();
        String welcomeText = SdkConfigManager.getInstanse().getResValue(activity, "aihelp_welcome_text");
        if (!TextUtils.isEmpty(welcomeText))
            usrMetadata.put("private_welcome_str", welcomeText); // 自定义欢迎语

        faqConfig.put("elva-custom-metadata", usrMetadata);
        faqConfig.put("showContactButtonFlag", "1");
        faqConfig.put("showConversationFlag", "1");

        ELvaChatServiceSdk.showFAQs(faqConfig);
    }
}
