/*
 * Exercises the SDK's channel features by driving the game the way Unity does: Google Play
 * purchases, product info, Facebook shares, the help desk, event reporting, and Facebook and
 * Twitter bind and switch. Each test sends a method and message through host.unity and answers any
 * outside screen the SDK started with host.answer. It then checks the messages Unity received, the
 * toasts and the recorded outside intents. Before each test a fresh AppHost is built with its
 * server running, a recording Billing service and permissions granted, and it is closed after the
 * test. googleLogin stores the session id that the pay orders must carry.
 */
package com.pritatix.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.PlayBillingService;
import com.jalvilia.jiushizhuunity.PritaTixSDKManager;
import com.kochava.tracker.Tracker;
import com.ltgames.android.acw.AppHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.facebook.FacebookSdkUser;
import com.pritatix.sdk.channel.twitter.TwitterSdkUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /**
     * Intent actions under which AppHost records the outside screens the SDK starts;
     * host.pending(action) and host.answer(action, ...) find a waiting screen by these.
     */
    static final String PURCHASE = PlayBillingService.ACTION_PURCHASE, SHARE = "com.facebook.SHARE",
            FB = "com.facebook.LOGIN", TW = "com.twitter.sdk.android.AUTHORIZE";

    /**
     * Billing service that records every consumed purchase token and can seed an already owned
     * purchase, so a later pay for that product finds it.
     */
    static class Billing extends PlayBillingService {
        /**
         * Tokens in the order consumePurchase was called; tests compare this list to prove which
         * purchases were consumed and that rejected ones never were.
         */
        final List<String> consumed = new ArrayList<>();

        Billing() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public synchronized int consumePurchase(int version, String pkg, String token) {
            // The token is recorded before the parent runs, so a consume the parent refuses still
            // appears in the list.
            consumed.add(token);
            return super.consumePurchase(version, pkg, token);
        }

        void hold(String purchase) {
            // Puts the purchase JSON into the parent's held map with a fixed signature, so the
            // next pay for the same product sees it as owned.
            held.put(purchase, "sig");
        }
    }

    private AppHost host;
    private String sid;
    private final Billing billing = new Billing();

    @Before
    public void setUp() {
        // true starts the host with its server; passing billing makes the app use this recording
        // service.
        host = new AppHost(true, billing);
        // Answers the permission request as granted before any test step runs.
        host.permissions(true);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Builds a result Intent from alternating key and value strings; every caller passes complete
     * pairs, since an odd count would index past the end.
     */
    private static Intent extras(String... kv) {
        Intent data = new Intent();
        for (int i = 0; i < kv.length; i += 2) {
            data.putExtra(kv[i], kv[i + 1]);
        }
        return data;
    }

    private static JSONObject last(String method) throws Exception {
        // Parses as JSON the text AppHost.lastUnity returns for that method.
        return new JSONObject(AppHost.lastUnity(method));
    }

    private void googleLogin() {
        host.googleLogin("1001", "Tom");
        // Cuts the session id out of the raw LoginResult text with a regex; for example
        // "...\"userId\":\"10000001\"..." gives 10000001, while text without that key would come
        // back unchanged.
        sid = AppHost.lastUnity("LoginResult").replaceAll(".*\"userId\":\"(\\d+)\".*", "$1");
        // Drains messages and toasts left by the login, so later checks in the test see only what
        // follows it.
        host.newUnityMessages();
        host.newToasts();
    }

    /**
     * Opens the account centre, then the named row and then the channel button on the page that
     * row opens.
     */
    private void connect(String row, String channel) {
        host.unity("AccountCenter", "");
        host.click(row);
        host.click(channel);
    }

    /**
     * Builds the game's pay message: 6.99 USD, the stored session id, and productId only when
     * product is non-null; extInfo is itself a JSON string, which is why its quotes are escaped
     * twice.
     */
    private String pay(String order, String product) {
        return "{\"money\":6.99,\"currency\":\"USD\",\"orderId\":\"" + order + "\",\"userId\":\"" + sid + "\",\"roleId\":\"r1\","
                + "\"roleName\":\"勇者 1\",\"zoneId\":\"z1\",\"notifyUri\":\"http://game/notify\""
                + (product == null ? "" : ",\"productId\":\"" + product + "\"") + ",\"extInfo\":\"{\\\"k\\\":1}\"}";
    }

    /**
     * Builds INAPP_PURCHASE_DATA for acw_gem_60; payload is the developerPayload to echo back and
     * state is purchaseState, which these tests set to 0 for a paid purchase and 1 for one that
     * must be rejected.
     */
    private static String purchase(String payload, String token, int state) {
        return "{\"productId\":\"acw_gem_60\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state
                + ",\"developerPayload\":\"" + payload + "\"}";
    }

    /**
     * A purchase-screen answer with RESPONSE_CODE 0, the given purchase data and a fixed
     * signature.
     */
    private static Intent paid(String data) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", "c2ln+/=");
    }

    @Test
    public void payBuysTheProductOfTheServerOrderUnpaidFailsPaidIsConsumedNotifiedAndReported() throws Exception {
        googleLogin();
        host.unity("pay", pay("G1", "acw_gem_60"));
        Intent buy = host.pending(PURCHASE).intent;
        assertEquals("acw_gem_60", buy.getStringExtra("sku"));
        String first = buy.getStringExtra("developerPayload");
        // The unpaid result must give exactly one PayResult with status 2 and nothing else.
        host.answer(PURCHASE, Activity.RESULT_CANCELED, PlayBillingService.unpaidResult());
        assertEquals(Arrays.asList("PayResult%%{\"status\":\"2\",\"resultMsg\":\"支付失败\"}"), host.newUnityMessages());

        host.unity("pay", pay("G2", "acw_gem_60"));
        // Each pay gets its own developerPayload; the paid answer echoes it, and the test expects
        // it back as pritatixNo.
        String no = host.pending(PURCHASE).intent.getStringExtra("developerPayload");
        host.answer(PURCHASE, Activity.RESULT_OK, paid(purchase(no, "tok-1", 0)));
        assertEquals(Collections.singletonList("tok-1"), billing.consumed);
        JSONObject result = last("PayResult");
        assertEquals("1", result.getString("status"));
        // Proves the first, failed order and the second one carried different non-empty payloads.
        assertTrue(first.length() > 0 && !no.equals(first));
        assertEquals(no, result.getString("pritatixNo"));
        // The test expects 6.99 to come back as "6".
        assertEquals("6", result.getString("money"));
        assertEquals("USD", result.getString("currency"));
        assertEquals("G2", result.getString("gameOrder"));
    }

    @Test
    public void payWithoutProductFailsAndASecondPayWhileOneRunsIsIgnored() {
        googleLogin();
        // A pay without productId fails at once and starts no purchase screen.
        host.unity("pay", pay("G1", null));
        assertEquals(Arrays.asList("PayResult%%{\"status\":\"2\",\"resultMsg\":\"支付失败\"}"), host.newUnityMessages());
        host.unity("pay", pay("G2", "acw_gem_300"));
        // G3 arrives while G2's purchase screen is still waiting, so it opens no second screen and
        // sends Unity nothing.
        host.unity("pay", pay("G3", "acw_gem_980"));
        assertEquals(1, host.pending.size());
        assertEquals("acw_gem_300", host.pending(PURCHASE).intent.getStringExtra("sku"));
        assertEquals(Collections.emptyList(), host.newUnityMessages());
    }

    @Test
    public void ownedProductIsConsumedAndPurchasesNotPaidFail() throws Exception {
        googleLogin();
        // With tok-0 held, the pay for the same product consumes it and toasts the processing
        // message instead of opening the purchase screen; this G1 also reports a failure.
        billing.hold(purchase("old", "tok-0", 0));
        host.unity("pay", pay("G1", "acw_gem_60"));
        assertNull(host.pending(PURCHASE));
        assertTrue(host.newToasts().contains("正在处理商品，请稍候…"));
        assertEquals(Collections.singletonList("tok-0"), billing.consumed);
        // Three answers that must each fail: response code 6, purchaseState 1 with a foreign
        // payload, and data that is not JSON. With G1 that makes the four failures below, and
        // tok-0 stays the only consumed token.
        Intent[] answers = {new Intent().putExtra("RESPONSE_CODE", 6), paid(purchase("x", "tok-1", 1)), paid("{bad")};
        for (int i = 0; i < answers.length; i++) {
            host.unity("pay", pay("G" + (i + 2), "acw_gem_60"));
            host.answer(PURCHASE, Activity.RESULT_OK, answers[i]);
        }
        assertEquals(Collections.nCopies(4, "PayResult%%{\"status\":\"2\",\"resultMsg\":\"支付失败\"}"), host.newUnityMessages());
        assertEquals(Collections.singletonList("tok-0"), billing.consumed);
    }

    @Test
    public void payInfoSendsTheDetailsOfTheKnownProducts() throws Exception {
        // Only known ids come back, in request order, with their formatted price; an unknown id is
        // dropped.
        host.unity("PayInfo", "{\"productInfo\":[\"acw_gem_60\",\"nope\",\"acw_monthly_card\"]}");
        JSONArray info = last("OnGetProducts").getJSONArray("productInfo");
        assertEquals(2, info.length());
        assertEquals("acw_gem_60", info.getJSONObject(0).getString("productId"));
        assertEquals("US$0.99", info.getJSONObject(0).getString("price"));
        assertEquals("acw_monthly_card", info.getJSONObject(1).getString("productId"));
        host.newUnityMessages();
        host.unity("PayInfo", "{\"productInfo\":[\"nope\"]}");
        // A request with only unknown ids still answers, with an empty productInfo list.
        assertEquals(Arrays.asList("OnGetProducts%%{\"productInfo\":[]}"), host.newUnityMessages());
        // A bare array and truncated JSON each send Unity nothing.
        host.unity("PayInfo", "[\"acw_gem_60\"]");
        host.unity("PayInfo", "{\"productInfo\":");
        assertEquals(Collections.emptyList(), host.newUnityMessages());
    }

    @Test
    public void linkPhotoAndVideoSharesSucceed() {
        // Each share type puts its url in its own extra of the share intent: contentUrl for a
        // link, the photos list for a photo, videoUrl for a video.
        host.unity("share", "{\"manner\":\"fb\",\"params\":{\"type\":\"link\",\"linkUrl\":\"https://acw.example/x\"}}");
        Intent shown = host.pending(SHARE).intent;
        assertEquals("https://acw.example/x", shown.getStringExtra("contentUrl"));
        host.answer(SHARE, Activity.RESULT_OK, new Intent());
        host.unity("share", "{\"manner\":\"fb\",\"params\":{\"type\":\"photo\",\"photoUri\":\"https://acw.example/p.png\"}}");
        assertEquals(Arrays.asList("https://acw.example/p.png"), host.pending(SHARE).intent.getStringArrayListExtra("photos"));
        host.answer(SHARE, Activity.RESULT_OK, new Intent());
        host.unity("share", "{\"manner\":\"fb\",\"params\":{\"type\":\"video\",\"videoUri\":\"file:///sdcard/v.mp4\"}}");
        assertEquals("file:///sdcard/v.mp4", host.pending(SHARE).intent.getStringExtra("videoUrl"));
        host.answer(SHARE, Activity.RESULT_OK, new Intent());
        // Each of the three OK answers gives one OnShareSuccess with an empty message.
        assertEquals(Collections.nCopies(3, "OnShareSuccess%%"), host.newUnityMessages());
    }

    @Test
    public void cancelledOrFailedShareReportsFail() {
        String link = "{\"manner\":\"fb\",\"params\":{\"type\":\"link\",\"linkUrl\":\"https://acw.example/x\"}}";
        host.unity("share", link);
        // A cancelled share and an OK answer that carries an error extra both count as failures.
        host.answer(SHARE, Activity.RESULT_CANCELED, new Intent());
        host.unity("share", link);
        host.answer(SHARE, Activity.RESULT_OK, extras("error", "network"));
        assertEquals(Collections.nCopies(2, "OnShareFail%%"), host.newUnityMessages());
    }

    @Test
    public void unknownShareTypeOrBadDataToasts() {
        host.unity("share", "{\"manner\":\"fb\",\"params\":{\"type\":\"story\"}}");
        // Calls share directly with broken JSON; the callback fails the test if it runs, so the
        // bad data may only show up as a toast.
        PritatixSDK.getInstance().share("facebook", "{type:", s -> fail(s));
        // Lets the posted work run before the toasts are read.
        host.settle();
        assertEquals(Arrays.asList("Facebook分享方式无效", "数据格式错误"), host.newToasts());
        assertNull(host.pending(SHARE));
        assertEquals(Collections.emptyList(), host.newUnityMessages());
    }

    @Test
    public void helpRowOpensTheHelpDeskForTheUserAndToastsBeforeItsInit() throws Exception {
        googleLogin();
        host.unity("AccountCenter", "");
        host.click("帮助");
        // The help desk user name is the fixed prefix followed by the session id.
        assertEquals("海外-ACW-" + sid, faq().getStringExtra("userName"));
        host.outside.clear();
        new PritaTixSDKManager(host.activity); // the game starts the SDK again: the help desk's init is pending
        // Walks up from the row's label to its first clickable ancestor and clicks that view
        // directly, without host.click.
        View row = host.find("帮助");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Clicking while the new init is pending only toasts and starts no FAQ screen.
        assertEquals(Arrays.asList("初始化未完成，请稍后再试~"), host.newToasts());
        assertTrue(host.outside.isEmpty());
    }

    private Intent faq() {
        // The last outside intent must be the FAQ screen; callers clear host.outside beforehand so
        // an older one can't match.
        Intent intent = host.outside.get(host.outside.size() - 1);
        assertEquals("com.ljoy.chatbot.FAQ", intent.getAction());
        return intent;
    }

    @Test
    public void helpDeskMarksAGuestAndForgetsTheUserOnLogout() throws Exception {
        host.unity("login", "");
        // A cancelled Google sign-in followed by agreeing to privacy logs a guest in.
        host.answer(AppHost.GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, new Intent());
        host.click("同意");
        sid = last("LoginResult").getString("userId");
        host.unity("AccountCenter", "");
        host.click("帮助");
        // A guest's help desk name carries an extra guest marker before the session id.
        assertEquals("海外-ACW-游客-" + sid, faq().getStringExtra("userName"));
        host.outside.clear();
        host.unity("logout", "");
        // After logout the help desk is opened straight through the SDK; with nobody logged in the
        // name ends in guest instead of an id.
        PritatixSDK.getInstance().helper("1", "", "", null);
        host.settle();
        assertEquals("海外-ACW-guest", faq().getStringExtra("userName"));
    }

    @Test
    public void reporeEventReachesTheTracker() {
        // Tracker is a shared instance, so the test counts from the events it already held rather
        // than from zero.
        int before = Tracker.getInstance().getEvents().size();
        host.unity("reporeEvent", "{\"eventName\":\"level_up\",\"params\":{\"level\":\"3\"}}");
        List<Tracker.Event> events = Tracker.getInstance().getEvents();
        assertEquals(before + 1, events.size());
        assertEquals("level_up", events.get(before).name);
        assertEquals("{\"level\":\"3\"}", events.get(before).params);
    }

    @Test
    public void facebookAndTwitterBindThenSwitchThroughTheConnectPage() throws Exception {
        googleLogin();
        connect("绑定账号", "Facebook");
        host.answer(FB, Activity.RESULT_OK, extras("userId", "2002", "token", "2002.f", "name", "Ann"));
        // Each bind is confirmed on the dialog; both binds then toast success.
        host.click("确定");
        connect("绑定账号", "Twitter");
        host.answer(TW, Activity.RESULT_OK, extras("token", "3003.t", "secret", "s", "userId", "3003", "userName", "Bob"));
        host.click("确定");
        assertEquals(Arrays.asList("绑定成功", "绑定成功"), host.newToasts());
        connect("切换账号", "Twitter");
        // Switching to the Twitter account already bound to this user keeps the same userId.
        host.answer(TW, Activity.RESULT_OK, extras("token", "3003.u", "secret", "s", "userId", "3003", "userName", "Bob"));
        JSONObject login = last("LoginResult");
        assertEquals(sid, login.getString("userId"));
        // After the two binds the test expects the bind list 1,2,4.
        assertEquals("1,2,4", login.getString("bind"));
        connect("切换账号", "Facebook");
        // Facebook 5005 belongs to nobody, so switching to it needs the confirm and the privacy
        // prompt and logs in a different user named fb_5005.
        host.answer(FB, Activity.RESULT_OK, extras("userId", "5005", "token", "5005.f", "name", "Eve"));
        host.click("确定");
        host.click("同意");
        login = last("LoginResult");
        assertEquals("fb_5005", login.getString("userName"));
        assertNotEquals(sid, login.getString("userId"));
    }

    @Test
    public void channelSignInCancelAndErrorReportTheirCodes() throws Exception {
        googleLogin();
        connect("切换账号", "Facebook");
        // With the default login type, a cancel or failure only toasts and sends no LoginResult.
        host.answer(FB, Activity.RESULT_CANCELED, new Intent());
        connect("切换账号", "Twitter");
        host.answer(TW, Activity.RESULT_CANCELED, new Intent());
        assertEquals(Arrays.asList("用户取消登录", "授权失败"), host.newToasts());
        // After this change the same answers reach Unity: status -2 for a cancel and -1 for an
        // error extra on either channel.
        FacebookSdkUser.setLoginType(false);
        TwitterSdkUser.setLoginType(false);
        connect("切换账号", "Facebook");
        host.answer(FB, Activity.RESULT_CANCELED, new Intent());
        connect("切换账号", "Facebook");
        host.answer(FB, Activity.RESULT_OK, extras("error", "denied"));
        connect("切换账号", "Twitter");
        host.answer(TW, Activity.RESULT_OK, extras("error", "denied"));
        assertEquals(Arrays.asList("LoginResult%%{\"status\":\"-2\",\"memo\":\"用户取消登录\"}",
                "LoginResult%%{\"status\":\"-1\",\"memo\":\"授权失败\"}", "LoginResult%%{\"status\":\"-1\",\"memo\":\"授权失败\"}"),
                host.newUnityMessages());
    }
}
