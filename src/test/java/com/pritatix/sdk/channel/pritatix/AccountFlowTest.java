/*
 * Walks the SDK's account flows: Google sign-in with the privacy prompt, guests, logout, the
 * account centre's bind, switch and create rows, account login, register, password reset,
 * activation codes, the real-name step and auto login after a restart. Each test starts from
 * AppHost.start with permissions granted, drives screens with host.unity, host.signIn, host.type
 * and host.click, and reads results with reported, which drains Unity's messages. post reaches the
 * local server directly to set up or check server state. tearDown closes both hosts and sets the
 * Google login type back to true.
 */
package com.pritatix.sdk.channel.pritatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.ltgames.android.acw.AppHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.channel.googleplay.GoogleplaySdkUser;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    /**
     * first keeps the setUp host; restart replaces host, so tearDown has to close both.
     */
    private AppHost host, first;

    @Before
    public void setUp() {
        host = first = AppHost.start();
        host.permissions(true);
    }

    @After
    public void tearDown() {
        // Tests that switch to the non-fast login type would otherwise leave it set for later
        // tests.
        GoogleplaySdkUser.setLoginType(true);
        // Without a restart both fields point at one host, which must be closed only once.
        if (host != first) {
            host.close();
        }
        first.close();
    }

    private String s(String name) {
        // Looks up an app string resource by name, so expectations follow the resource text.
        return ResUtil.getString(host.activity, name);
    }

    private static String post(String path, String body) {
        // Posts form data straight to AppHost's local server, with a 5000 ms timeout, without
        // going through the app.
        return HttpUtil.httpPost("http://127.0.0.1:" + AppHost.PORT + path, body, 5000);
    }

    /** The last message Unity got for that method since the last look, or null. */
    private JSONObject reported(String method) throws JSONException {
        // Every drained message is checked and a later match replaces an earlier one, so the last
        // wins; the other drained messages are gone for later calls.
        String found = null;
        for (String message : host.newUnityMessages()) {
            if (message.startsWith(method + "%%")) {
                // Drops the method name and the two-character %% separator.
                found = message.substring(method.length() + 2);
            }
        }
        return found == null ? null : new JSONObject(found);
    }

    private JSONObject googleLogin(String id, String name) throws JSONException {
        host.googleLogin(id, name);
        return reported("LoginResult");
    }

    private JSONObject guest() throws JSONException {
        host.unity("login", "");
        // A cancelled sign-in with no data; agreeing to privacy then logs a guest in.
        host.answer(AppHost.GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, null);
        host.click("同意");
        return reported("LoginResult");
    }

    private void accountLogin(String name, String pwd) {
        host.pause(2000);
        // Opens the login dialog with no callback; the fields are then filled by resource id.
        PritatixSDK.getInstance().pritatixLogin(null);
        field("lt_login_username").setText(name);
        field("lt_login_password").setText(pwd);
        host.click("登录");
    }

    private TextView field(String id) {
        // Finds the view in the dialog in front, so it works only while the login dialog is
        // showing.
        return host.frontDialog().findViewById(ResUtil.getResId(host.activity, "id", id));
    }

    private void accountCentre(String row, String channel) {
        host.unity("AccountCenter", "");
        host.click(row);
        host.click(channel);
    }

    private UserBean saved() {
        // The user kept for auto login; logout leaves it null.
        return PritatixUserManagerLite.getInstance().getAutoLoginUser(host.activity);
    }

    private ChannelSdkBase google() {
        // Reads the private mChannelSdk of the Googleplay SDK instance to check whether Google
        // still holds a signed-in user.
        return ReflectionHelpers.getField(PritatixSDK.getInstance("Googleplay"), "mChannelSdk");
    }

    /** The app starts again on the same device, the first host's server still running. */
    private void restart() {
        // The new host starts no server of its own and is built on the first host's app, so saved
        // users carry over.
        host = new AppHost(false, new PlayBillingService(host.app));
    }

    @Test
    public void firstLoginSignsInAsksPrivacyThenReportsWelcomesAndSavesTheUser() throws JSONException {
        host.unity("login", "");
        host.signIn("1001", "Alice");
        // The privacy prompt comes after sign-in, and Unity hears nothing until it is agreed.
        assertTrue(host.texts().contains("请阅读并同意以下协议"));
        assertNull(reported("LoginResult"));
        host.click("同意");
        JSONObject login = reported("LoginResult");
        assertEquals("1", login.getString("status"));
        assertEquals("gp_1001", login.getString("userName"));
        // userId and token must match the user saved for auto login.
        assertEquals(saved().getSid(), login.getString("userId"));
        assertEquals(saved().getToken(), login.getString("token"));
        assertNotNull(host.find("欢迎回来，Alice"));
        host.pause(2000);
        // The welcome view is gone after 2000 ms.
        assertNull(host.find("欢迎回来，Alice"));
    }

    @Test
    public void refusingThePrivacyPromptEndsTheProcess() throws JSONException {
        host.unity("login", "");
        host.signIn("1001", "Alice");
        try {
            // Refusing raises ExitTrapped; reaching fail() means the process was not ended.
            host.click("拒绝");
            fail();
        } catch (AppHost.ExitTrapped e) {
            assertNull(reported("LoginResult"));
        }
    }

    @Test
    public void savedGuestLogsInAgainWithoutSignIn() throws JSONException {
        String sid = guest().getString("userId");
        restart();
        host.unity("login", "");
        // A saved guest logs in with no sign-in screen waiting.
        assertTrue(host.pending.isEmpty());
        JSONObject login = reported("LoginResult");
        assertEquals(sid, login.getString("userId"));
        assertEquals("1", login.getString("isGuest"));
    }

    @Test
    public void failedSignInToastsAndLogsAGuestInOnlyWhenNobodyIs() throws JSONException {
        host.unity("login", "");
        host.answer(AppHost.GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, null);
        // A failed first sign-in toasts and then goes on to the guest login.
        assertTrue(host.newToasts().contains(s("lt_first_login_fail_msg")));
        host.click("同意");
        JSONObject login = reported("LoginResult");
        assertEquals("1", login.getString("isGuest"));
        assertEquals(PritatixUserManagerLite.getInstance().loadGuestUser(host.activity).getUsername(), login.getString("userName"));
        accountCentre("切换账号", "Google");
        // A guest is asked once more before switching.
        host.click("继续切换");
        host.answer(AppHost.GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(s("lt_login_auth_fail_msg"), host.newToasts().get(0));
        // When a user is already logged in, a failed switch only toasts: no LoginResult is sent
        // and the logged-in user keeps the same sid.
        assertNull(reported("LoginResult"));
        assertEquals(login.getString("userId"), PritatixUserManagerLite.getInstance().getLoginUser().getSid());
    }

    @Test
    public void logoutReportsClearsTheSavedUserAndSignsGoogleOut() throws JSONException {
        googleLogin("1001", "Alice");
        host.unity("logout", "");
        JSONObject logout = reported("LogoutResult");
        assertEquals("1", logout.getString("status"));
        // memo carries the logout success text from resources.
        assertEquals(s("lt_logout_success_msg"), logout.getString("memo"));
        assertNull(saved());
        assertNull(google().getLoginUser());
    }

    @Test
    public void bindRowBindsAnUnboundGoogleUserAndRefusesOneBoundElsewhere() throws JSONException {
        // Verifies Google 2002 on the server first, which makes 2002 belong to another account
        // before the guest tries to bind it.
        post("/login/phoneLoginVerify/googleplayVerifySession.do", "channelNo=310001&game=acw&token=2002.x");
        String guest = guest().getString("userName");
        accountCentre("绑定账号", "Google");
        host.signIn("2002", "Bob");
        // The bound-elsewhere message appears and the bind does not happen.
        assertTrue(host.texts().contains(s("lt_account_binded_msg")));
        host.click("确定");
        accountCentre("绑定账号", "Google");
        host.signIn("1001", "Alice");
        // The unbound 1001 asks for confirmation before binding.
        assertTrue(host.texts().contains(s("lt_bind_remind_msg")));
        host.click("确定");
        assertTrue(host.newToasts().contains("绑定成功"));
        // Both the saved user and the logged-in user now show bind 1.
        assertEquals("1", saved().getBind());
        assertEquals("1", PritatixUserManagerLite.getInstance().getLoginUser().getBind());
        assertNotNull(host.find("欢迎回来，Alice"));
        // The server's bind check reports that Google 1001 now belongs to the guest's username.
        assertTrue(post("/lite/checkBind", "game=acw&cid=1001&channelType=1").contains("\"username\":\"" + guest + "\""));
    }

    @Test
    public void switchRowAsksFirstThenConfirmLogsTheNewAccountInAndCancelSignsGoogleOut() throws JSONException {
        googleLogin("1001", "Alice");
        accountCentre("切换账号", "Google");
        host.signIn("3003", "Carol");
        assertTrue(host.texts().contains(s("lt_switch_remind_msg")));
        // Cancelling the switch signs Google out and sends no LoginResult.
        host.click("取消");
        assertNull(google().getLoginUser());
        assertNull(reported("LoginResult"));
        accountCentre("切换账号", "Google");
        host.signIn("3003", "Carol");
        // Confirming and agreeing to privacy logs the new Google account in.
        host.click("确定");
        host.click("同意");
        assertEquals("gp_3003", reported("LoginResult").getString("userName"));
    }

    @Test
    public void createAccountRowDeletesTheGuestAndLogsANewGuestIn() throws JSONException {
        String oldGuest = guest().getString("userName");
        // The guest first switches to Google 1001, so that a Google user opens the create row.
        accountCentre("切换账号", "Google");
        host.click("继续切换");
        host.signIn("1001", "Alice");
        host.click("同意");
        host.unity("AccountCenter", "");
        host.click("创建账号");
        assertTrue(host.texts().contains(s("lt_guest_create_msg")));
        host.click("确定");
        host.click("同意");
        JSONObject login = reported("LoginResult");
        assertEquals("1", login.getString("isGuest"));
        // The new guest gets a username different from the old guest's.
        assertNotEquals(oldGuest, login.getString("userName"));
    }

    @Test
    public void unknownNameUpgradesTheGuestAndAnAccountOfAnotherGameActivatesIt() throws JSONException {
        // Registers other1 for another game, xyz, so logging in with it in acw asks for
        // activation.
        post("/lite/register", "username=other1&userpwd=pw&game=xyz&channelNo=310001&media=googleplay");
        String sid = guest().getString("userId");
        accountLogin("newbie", "pw2");
        // An unknown name offers to upgrade the guest; after confirming, the guest keeps its
        // userId under the new name.
        assertTrue(host.texts().contains(s("lt_guest_upgrade_msg")));
        host.click("确定");
        JSONObject login = reported("LoginResult");
        assertEquals("newbie", login.getString("userName"));
        assertEquals(sid, login.getString("userId"));
        accountLogin("other1", "pw");
        // other1 exists only for xyz, so acw asks to activate the game before it logs in.
        assertTrue(host.texts().contains(s("lt_activate_game_msg")));
        host.click("确定");
        host.click("同意");
        assertEquals("other1", reported("LoginResult").getString("userName"));
    }

    @Test
    public void activateSendsTheCodeAndReportsTheActivatedLoginOrTheRefusal() throws JSONException {
        JSONObject guest = guest();
        host.unity("Activate", "");
        // host.type fills the first empty field, here the code field.
        host.type("ACW-0001");
        host.click("激活");
        JSONObject login = reported("LoginResult");
        assertEquals("1", login.getString("status"));
        assertEquals(guest.getString("userId"), login.getString("userId"));
        // Activation keeps the userId and issues a new token.
        assertNotEquals(guest.getString("token"), login.getString("token"));
        host.unity("Activate", "");
        host.type("ACW-0001");
        host.click("激活");
        // The same code used a second time is refused with a toast and no LoginResult.
        assertTrue(host.newToasts().contains("激活码无效"));
        assertNull(reported("LoginResult"));
    }

    @Test
    public void loginDialogShowsTheServersMemoForAWrongPasswordAndLogsInWithTheRightOne() throws JSONException {
        post("/lite/register", "username=alice&userpwd=right&game=acw&channelNo=310001&media=googleplay");
        guest();
        accountLogin("alice", "wrong");
        // The server's memo is shown in the dialog's tip field and sent to Unity with status 2.
        assertEquals("登录失败：密码错误", field("lt_login_tip").getText().toString());
        JSONObject login = reported("LoginResult");
        assertEquals("2", login.getString("status"));
        assertEquals("登录失败：密码错误", login.getString("memo"));
        // The dialog stays open after the refusal, so its password field can be corrected in
        // place.
        field("lt_login_password").setText("right");
        host.click("登录");
        // The correct password logs in a different account, so the switch prompt appears.
        assertTrue(host.texts().contains(s("lt_switch_remind_msg")));
        host.click("确定");
        host.click("同意");
        assertEquals("alice", reported("LoginResult").getString("userName"));
        // The login dialog is closed after the successful login.
        assertNull(host.find("账号登录"));
    }

    @Test
    public void registerPageLogsTheNewAccountInAndFindPasswordPageResetsIt() throws JSONException {
        PritatixSDK.getInstance().register(null);
        host.settle();
        // Each type fills the next empty field: username, password, then the repeated password.
        host.type("bob");
        host.type("pw1");
        host.type("pw1");
        host.click("注册");
        host.click("同意");
        assertEquals("bob", reported("LoginResult").getString("userName"));
        PritatixSDK.getInstance().findPwd(null);
        host.settle();
        // The reset page takes a username and the new password.
        host.type("bob");
        host.type("pw2");
        host.click("重置密码");
        assertTrue(host.newToasts().contains("密码已重置"));
        // Logging in on the server with the new password proves the reset reached it.
        assertTrue(post("/lite/login", "username=bob&userpwd=pw2&game=acw&channelNo=310001").contains("\"status\":\"1\""));
    }

    @Test
    public void realNameStepSendsNameAndIdThenLogsInAgainOrContinuesOnCancel() throws JSONException {
        // The non-fast login type leads to the real-name step after sign-in.
        GoogleplaySdkUser.setLoginType(false);
        host.unity("login", "");
        host.signIn("5005", "Eve");
        host.click("取消");
        // Cancelling the real-name step still logs the user in.
        assertEquals("1", reported("LoginResult").getString("status"));
        host.unity("login", "");
        host.signIn("4004", "Dan");
        host.type("张三");
        // Name and id number go into the two empty fields in order.
        host.type("110101199003070011");
        host.click("提交");
        // After the submit the app signs in again, which needs another sign-in answer.
        host.signIn("4004", "Dan");
        JSONObject login = reported("LoginResult");
        assertEquals("1", login.getString("status"));
        // The login that follows the submit reports adult 1.
        assertEquals("1", login.getString("adult"));
        assertTrue(login.getString("userId").length() > 0);
    }

    @Test
    public void accountPagesToastTheServersRefusal() throws JSONException {
        post("/lite/register", "username=alice&userpwd=pw&game=acw&channelNo=310001&media=googleplay");
        PritatixSDK.getInstance().register(null);
        host.settle();
        host.type("alice");
        host.type("pw");
        host.type("pw");
        host.click("注册");
        // A taken username toasts the server's refusal and sends no LoginResult.
        assertEquals(Arrays.asList("注册失败：账号已存在"), host.newToasts());
        assertNull(reported("LoginResult"));
        PritatixSDK.getInstance().findPwd(null);
        host.settle();
        host.type("nobody");
        host.type("pw");
        host.click("重置密码");
        // An unknown username on the reset page toasts the refusal.
        assertEquals(Arrays.asList("找回密码失败：账号不存在"), host.newToasts());
    }

    @Test
    public void nextStartLogsTheActivatedLoginInAndOffersTheGuestWhenTheSavedLoginIsStale() throws JSONException {
        String sid = guest().getString("userId");
        host.unity("Activate", "");
        host.type("ACW-0002");
        host.click("激活");
        restart();
        host.unity("login", "");
        // On the next start the activated login logs in without sign-in and keeps the guest's
        // userId.
        assertEquals(sid, reported("LoginResult").getString("userId"));
        UserBean guest = PritatixUserManagerLite.getInstance().loadGuestUser(host.activity);
        // Logs the saved guest in on the server directly; the test then expects the saved login to
        // fail on the next start.
        post("/lite/guestLogin", "username=" + guest.getUsername() + "&userpwd=" + guest.getUserpwd() + "&game=acw");
        restart();
        host.unity("login", "");
        // The next start shows the auto-login-failed message, and confirming it logs the guest in
        // with the same userId.
        assertTrue(host.texts().contains(s("lt_auto_login_fail_msg")));
        host.click("确定");
        assertEquals(sid, reported("LoginResult").getString("userId"));
    }
}
