/*
 * Checks the SDK's device info, event log and its handling of server answers on the login, pay and
 * pay-notify paths. start overrides chosen url-api paths in the shared SdkConfigManager before
 * building AppHost, and tearDown restores each overridden key from its api. property so later
 * tests see the normal paths. loginAndPay drives a Google login with a given id token followed by
 * a pay, and returns what Unity got, so each test can state the exact messages for one server
 * setup.
 */
package com.pritatix.sdk.channel;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.android.vending.billing.PlayBillingService;
import com.jalvilia.jiushizhuunity.UnityPlayerActivity;
import com.ltgames.android.acw.AppHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.channel.googleplay.GoogleplaySdkUser;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerPathsTest {
    private AppHost host;
    /**
     * Keys changed by start, which tearDown restores.
     */
    private final List<String> overridden = new ArrayList<>();

    @After
    public void tearDown() {
        host.close();
        for (String key : overridden) {
            // Runs after the host is closed and puts back the path read from the api.<key>
            // property.
            SdkConfigManager.getInstanse().setUrlApi(key, PropertiesUtil.getPropertiesValue("api." + key));
        }
    }

    /** Starts the game with these url-api settings (key, path, ...) and the storage permission granted. */
    private void start(boolean server, String... apis) {
        // apis is read as key, path pairs.
        for (int i = 0; i < apis.length; i += 2) {
            SdkConfigManager.getInstanse().setUrlApi(apis[i], apis[i + 1]);
            overridden.add(apis[i]);
        }
        // server false builds the host without its server, which the no-server test needs.
        host = new AppHost(server, new PlayBillingService(RuntimeEnvironment.getApplication()));
        host.permissions(true);
    }

    private static String pay(String order, String userId) {
        return "{\"money\":6.99,\"currency\":\"USD\",\"orderId\":\"" + order + "\",\"userId\":\"" + userId
                + "\",\"roleId\":\"r1\",\"roleName\":\"勇者 1\",\"zoneId\":\"z1\",\"notifyUri\":\"http://game/notify\","
                + "\"productId\":\"acw_gem_60\",\"extInfo\":\"{\\\"k\\\":1}\"}";
    }

    /** A Google login (not fast) with that id token, then a pay for that user: what Unity got. */
    private List<String> loginAndPay(String idToken, String userId) {
        // Chooses the non-fast Google login type that the expectations below were written for.
        GoogleplaySdkUser.setLoginType(false);
        host.unity("login", "");
        // Answers the sign-in screen with Google id 1001 and the given id token.
        host.answer(AppHost.GOOGLE_SIGN_IN, RESULT_OK, new Intent().putExtra("id", "1001").putExtra("idToken", idToken));
        host.unity("pay", pay("G1", userId));
        return host.newUnityMessages();
    }

    @Test
    public void getMacSendsTheMacOfTheDeviceInfo() throws Exception {
        start(true);
        host.unity("getMac", "");
        // The mac Unity receives must match the one in getDeviceInfo.
        JSONObject info = new JSONObject(PritatixSDK.getInstance().getDeviceInfo());
        assertEquals(Collections.singletonList("OnMac%%" + info.getString("mac")), host.newUnityMessages());
        assertFalse(info.getString("mac").isEmpty());
        assertEquals(AppHost.DEVICE_ID, info.getString("androidId"));
        assertTrue(info.has("imei") && info.has("serialno"));
    }

    @Test
    public void logMonitorEventIsLoggedWithTheGameAndChannelOfTheSettings() throws Exception {
        start(true);
        PritatixSDK.getInstance().eventReport("LogMonitor", "role_create", "{\"roleId\":\"r1\"}");
        // The event log is written under external storage, hence the storage permission granted in
        // start.
        File log = new File(Environment.getExternalStorageDirectory(), "vendorSdk/eventLog.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).trim();
        // acw and 310001 are the game and channel from the settings; the text before them is not
        // checked.
        assertTrue(text, text.endsWith(" acw 310001 role_create {\"roleId\":\"r1\"}"));
    }

    @Test
    public void refusedLoginVerifyAndPayOrderShowTheirErrorCodeText() {
        start(true);
        // An empty id token brings the missing-parameter text and an unknown user the no-account
        // text; pay failures append a colon and a number, 0 here and -3 when there is no server.
        assertEquals(Arrays.asList("LoginResult%%{\"status\":\"2\",\"memo\":\"登录验证失败：缺少参数(缺少参数)\"}",
                "PayResult%%{\"status\":\"2\",\"resultMsg\":\"下单失败：账号不存在(账号不存在):0\"}"), loginAndPay("", "10000099"));
    }

    @Test
    public void anUnknownStatusKeepsTheServersMessage() {
        // These paths answer with a status the SDK has no text for, so the server's own message,
        // not found, is passed on.
        start(true, "googleplayLoginVerify", "/login/phoneLoginVerify/otherVerifySession.do", "payOrder", "/terrace/other.action");
        assertEquals(Arrays.asList("LoginResult%%{\"status\":\"2\",\"memo\":\"not found\"}",
                "PayResult%%{\"status\":\"2\",\"resultMsg\":\"not found:0\"}"), loginAndPay("1001.t", "10000001"));
    }

    @Test
    public void noServerGivesTheDataFormatMessageOnLoginAndPay() {
        start(false);
        // With no server both calls get status -3 and the data format message.
        assertEquals(Arrays.asList("LoginResult%%{\"status\":\"-3\",\"memo\":\"数据格式错误\"}",
                "PayResult%%{\"status\":\"2\",\"resultMsg\":\"数据格式错误:-3\"}"), loginAndPay("1001.t", "10000001"));
    }

    @Test
    public void aSignedOrderWhoseNotifyFailsIsSavedAndTheNextPayResendsItWithItsPritatixNo() throws Exception {
        // Points payNotify at a path on which the notify fails, while login and the purchase still
        // succeed.
        start(true, "payNotify", "/pay/otherNotifyBack.do");
        host.unity("login", "");
        host.answer(AppHost.GOOGLE_SIGN_IN, RESULT_OK, new Intent().putExtra("id", "1001").putExtra("idToken", "1001.t"));
        host.click("同意");
        String sid = new JSONObject(AppHost.lastUnity("LoginResult")).getString("userId");
        host.unity("pay", pay("G1", sid));
        String no = host.pending(PlayBillingService.ACTION_PURCHASE).intent.getStringExtra("developerPayload");
        host.answer(PlayBillingService.ACTION_PURCHASE, RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_DATA_SIGNATURE", "c2ln+/=").putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"acw_gem_60\","
                        + "\"purchaseToken\":\"t1\",\"purchaseState\":0,\"developerPayload\":\"" + no + "\"}"));
        // The failed notify asks whether to retry.
        assertEquals(Arrays.asList("提示", "订单通知失败，是否重试？", "确定", "取消"), host.texts());
        // Declining the retry leaves the signed order saved.
        host.click("取消");
        // Restores the normal notify path, so the resend below can succeed.
        SdkConfigManager.getInstanse().setUrlApi("payNotify", "/pay/googleplayNotifyBack.do");
        host.unity("RebootActivity", "");
        ((UnityPlayerActivity) host.front()).setExternalInterfaces("pay", pay("G2", sid));
        host.settle();
        JSONObject result = new JSONObject(AppHost.lastUnity("PayResult"));
        assertEquals("1", result.getString("status"));
        assertEquals(no, result.getString("pritatixNo"));
        // gameOrder G1 and the first pritatixNo show that the saved order was resent, and no
        // purchase screen was opened for G2.
        assertEquals("G1", result.getString("gameOrder"));
        assertEquals("6", result.getString("money"));
        assertTrue(host.pending.isEmpty());
    }
}
