/*
 * Robolectric tests that drive the SDK's views through an AppHost, started fresh before each test
 * and closed after it, and check what appears on screen. Each test opens a view by a Unity-style
 * command or a PritatixSDK call. It then clicks on visible text or on resource ids, and asserts on
 * the texts shown, the toasts raised since the last check, the front dialog or activity, and the
 * drawables behind image views. The helpers look ids up in whatever window is on top at that
 * moment, so the same id name can reach a dialog or a page.
 */
package com.pritatix.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ltgames.android.acw.AppHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.activity.SdkFragmentActivity;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.channel.view.RealNameAuthorityDialog;
import com.pritatix.sdk.object.BaseObject;
import com.pritatix.sdk.object.RoleInfoObject;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * Rebuilt in setUp and closed in tearDown, so no AppHost state carries from one test to the
     * next.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Grants permissions, signs in through the Google path as "1001"/"Tom", pauses, then reads the
     * userId from the last LoginResult sent to Unity; callers use it for the "ID: " line and the
     * privacy preference key.
     */
    private String login() throws Exception {
        host.permissions(true);
        host.googleLogin("1001", "Tom");
        host.pause(3000);
        return new JSONObject(AppHost.lastUnity("LoginResult")).getString("userId");
    }

    /**
     * Searches the front dialog's window when a dialog is shown, otherwise the front activity's
     * window; an id absent from that window gives null, so tap on it fails with a
     * NullPointerException.
     */
    private View view(String id) {
        View root = host.frontDialog() != null ? host.frontDialog().getWindow().getDecorView() : host.front().getWindow().getDecorView();
        return root.findViewById(ResUtil.getResId(host.app, "id", id));
    }

    /**
     * Settles the host after the click, so the assertions that follow see what the click produced.
     */
    private void tap(String id) {
        view(id).performClick();
        host.settle();
    }

    /**
     * Reads, through Robolectric's shadow, the drawable resource id the ImageView was created
     * from, or 0 when it has no drawable; the guest account check relies on that 0.
     */
    private int icon(View view) {
        ImageView image = (ImageView) view;
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private int drawable(String name) {
        return ResUtil.getResId(host.app, "drawable", name);
    }

    @Test
    public void accountCenterShowsTheUserOrAsksForLogin() throws Exception {
        // Before any login the command only raises a toast and opens no dialog.
        host.unity("AccountCenter", "");
        assertEquals(Arrays.asList("请先登录"), host.newToasts());
        assertNull(host.frontDialog());
        String sid = login();
        host.unity("AccountCenter", "");
        assertEquals(Arrays.asList("用户中心", "Tom", "ID: " + sid, "创建账号", "绑定账号", "切换账号", "帮助", "隐私协议"), host.texts());
        assertEquals(drawable("googleplay_icon"), icon(view("channel_icon")));
        tap("close_btn");
        assertNull(host.frontDialog());

        // Logs out, then swaps the static PropertiesUtil properties so "plugs" lists no Google
        // entry; the finally block puts the old value back because the static field would
        // otherwise stay changed for later tests.
        host.unity("logout", "");
        Properties properties = ReflectionHelpers.getStaticField(PropertiesUtil.class, "properties");
        String plugs = properties.getProperty("plugs");
        properties.setProperty("plugs", "FacebookSocial,Kochava");
        try {
            // fastRegister with null, then the click on "同意", signs in the account shown as "游客";
            // its userId is read again because it differs from the Google one.
            PritatixSDK.getInstance().fastRegister(null);
            host.settle();
            host.click("同意");
            sid = new JSONObject(AppHost.lastUnity("LoginResult")).getString("userId");
            host.unity("AccountCenter", "");
            assertEquals(Arrays.asList("用户中心", "游客", "ID: " + sid, "绑定账号", "切换账号", "隐私协议"), host.texts());
            // This account has no channel icon set, so icon() returns 0.
            assertEquals(0, icon(view("channel_icon")));
        } finally {
            properties.setProperty("plugs", plugs);
        }
    }

    @Test
    public void accountConnectPageMarksBoundChannelsInBindModeAndCloses() throws Exception {
        login();
        host.unity("AccountCenter", "");
        host.click("绑定账号");
        assertEquals(Arrays.asList("绑定账号", "绑定第三方账号后，可使用该账号登录并保护游戏数据。", "Google", "Facebook", "Twitter"), host.texts());
        LinearLayout panel = (LinearLayout) view("item_panel");
        int[] bindIcons = {drawable("googleplay_bind_icon"), drawable("facebook_icon"), drawable("twitter_icon")};
        // Each row keeps its ViewHolder as the view tag; in bind mode the first, Google, row shows
        // the bind variant of its icon, while the switch page below expects the plain Google icon
        // in the same row.
        for (int i = 0; i < 3; i++) {
            assertEquals(bindIcons[i], icon(((PresentListAdapter.ViewHolder) panel.getChildAt(i).getTag()).imageView));
        }
        // Drains earlier toasts, so the next check sees only the one raised by clicking the
        // already bound Google row.
        host.newToasts();
        host.click("Google");
        assertEquals(Arrays.asList("已绑定Googleplay账号"), host.newToasts());
        tap("back_btn");
        assertEquals("用户中心", host.texts().get(0));

        host.click("切换账号");
        assertEquals(Arrays.asList("切换账号", "请选择要登录的第三方账号。", "Google", "Facebook", "Twitter"), host.texts());
        panel = (LinearLayout) view("item_panel");
        assertEquals(drawable("googleplay_icon"), icon(((PresentListAdapter.ViewHolder) panel.getChildAt(0).getTag()).imageView));
        tap("close_btn");
        assertNull(host.frontDialog());
    }

    @Test
    public void privacyManagePageOpensTheTextsAndCancellingEndsTheGame() throws Exception {
        String sid = login();
        // Login writes a privacy flag keyed by "privacy_" plus the userId into this preference
        // file; confirming the cancel must remove it.
        SharedPreferences prefs = host.app.getSharedPreferences("pritatix_lite_user", 0);
        assertTrue(prefs.contains("privacy_" + sid));
        host.unity("AccountCenter", "");
        host.click("隐私协议");
        assertEquals(Arrays.asList("请阅读并同意以下协议", "《用户协议》", "《隐私政策》", "取消同意", "返回"), host.texts());
        // Each link opens an SdkActivity whose WebView loads the named file under the bundled html
        // assets and exposes a BaseObject as "jsObject"; each page is finished before the next
        // link is clicked.
        for (String[] link : new String[][]{{"《用户协议》", "protocol.html"}, {"《隐私政策》", "privacyPolicy.html"}}) {
            host.click(link[0]);
            SdkActivity page = (SdkActivity) host.front();
            assertEquals("file:///android_asset/html/" + link[1], shadowOf(page.getWebView()).getLastLoadedUrl());
            assertTrue(shadowOf(page.getWebView()).getJavascriptInterface("jsObject") instanceof BaseObject);
            page.finish();
        }
        assertEquals("", new BaseObject(host.activity).getCookie());
        // Counts progress dialogs still showing after both pages; exactly one is expected.
        int tips = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            tips += dialog instanceof ProgressDialog && dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, tips);
        host.click("取消同意");
        assertEquals(Arrays.asList("提示", "取消同意隐私协议后将退出登录并关闭游戏，是否继续？", "确定", "返回"), host.texts());
        // Confirming goes on to end the game, which the host reports as ExitTrapped; reaching
        // fail() means that path was not taken. The checks after it see the privacy flag, the
        // auto-login entry and the login user cleared.
        try {
            host.click("确定");
            fail();
        } catch (AppHost.ExitTrapped e) {
        }
        assertFalse(prefs.contains("privacy_" + sid));
        assertFalse(prefs.contains("autoLoginUser"));
        assertNull(PritatixUserManagerLite.getInstance().getLoginUser());
    }

    @Test
    public void customAlertDialogCallsTheClickedButtonsListenerAndCloses() {
        // Records the which argument of every click, so the final list checks both which button
        // fired and in what order.
        final List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        };
        new CustomAlertDialog(host.activity).setTitle("T").setMessage("M").setPositiveButton("好", listener).create().show();
        host.settle();
        assertEquals(Arrays.asList("T", "M", "好"), host.texts());
        host.click("好");
        assertNull(host.frontDialog());
        // One listener serves both buttons and the which value tells them apart: "好", then "否",
        // then "是" give POSITIVE, NEGATIVE, POSITIVE.
        for (String button : new String[]{"否", "是"}) {
            new CustomAlertDialog(host.activity).setTitle("T").setMessage("M").setNegativeButton("否", listener)
                    .setPositiveButton("是", listener).create().show();
            host.settle();
            assertEquals(Arrays.asList("T", "M", "否", "是"), host.texts());
            host.click(button);
            assertNull(host.frontDialog());
        }
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), clicks);
    }

    @Test
    public void webPageShowsTheUrlWithTheRoleBridgeAndItsBars() {
        // An empty argument is turned down with a toast and opens no page.
        PritatixSDK.getInstance().showWebView("");
        host.settle();
        assertEquals(Arrays.asList("参数为空"), host.newToasts());

        // Points at the host's local server on AppHost.PORT; the role fields of the JSON show up
        // on the RoleInfoObject bridge, with zoneName empty because the JSON has none.
        String url = "http://127.0.0.1:" + AppHost.PORT + "/page.html";
        PritatixSDK.getInstance().showWebView("{\"url\":\"" + url + "\",\"roleId\":\"r7\",\"roleName\":\"Hero\",\"zoneId\":\"z1\"}");
        host.settle();
        SdkActivity page = (SdkActivity) host.front();
        WebView web = page.getWebView();
        assertEquals(ResUtil.getResId(host.app, "id", "webview"), web.getId());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        RoleInfoObject role = (RoleInfoObject) shadowOf(web).getJavascriptInterface("jsObject");
        assertEquals(Arrays.asList("r7", "Hero", "z1", ""), Arrays.asList(role.getRoleId(), role.getRoleName(), role.getZoneId(), role.getZoneName()));
        assertTrue(host.texts().contains("页面加载中，请稍候…"));
        // The client callbacks are called by hand: a finished load leaves no front dialog and
        // shows the title bar, with the page title as the first text.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNull(host.frontDialog());
        assertEquals(View.VISIBLE, view("custom_web_title_bar").getVisibility());
        assertEquals(web.getTitle(), host.texts().get(0));

        // A load error swaps in the bundled error page and keeps the failed url in
        // BaseObject.reloadUrl. Two history entries are pushed before the toolbar clicks, and each
        // of back, forward and reload must reach its WebView call exactly once.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", url);
        assertEquals("file:///android_asset/html/error.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(url, BaseObject.reloadUrl);
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("file:///android_asset/html/error.html");
        host.click("后退");
        host.click("前进");
        host.click("刷新");
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(shadowOf(web).getGoBackInvocations(),
                shadowOf(web).getGoForwardInvocations(), shadowOf(web).getReloadInvocations()));
        host.click("关闭");
        assertTrue(page.isFinishing());
    }

    @Test
    public void activateDialogAsksForACode() {
        host.unity("Activate", "");
        host.click("激活");
        assertEquals(Arrays.asList("请输入激活码"), host.newToasts());
    }

    @Test
    public void realNameDialogChecksTheInputBeforeTheListener() {
        final List<String> got = new ArrayList<>();
        RealNameAuthorityDialog dialog = RealNameAuthorityDialog.getInstance();
        // The listener is set before settle, so it is already in place when the inputs are filled
        // and submitted.
        host.activity.getFragmentManager().beginTransaction().add(dialog, "realNameDialog").commitAllowingStateLoss();
        dialog.setEventListener(new RealNameAuthorityDialog.OnEventListener() {
            @Override
            public void onSubmit(String realName, String idCardNumber) {
                got.add(realName + "/" + idCardNumber);
            }

            @Override
            public void onCancel() {
                got.add("cancel");
            }
        });
        host.settle();
        // In order: both empty, a name with no id number, a Latin name, an id number the dialog
        // turns down, and an accepted pair. Only the last reaches onSubmit, and each of the first
        // four raises one toast, matching the four expected messages.
        String[][] cases = {{"", ""}, {"张三", ""}, {"Tom", "11010519491231002X"}, {"张三", "110105194912310021"}, {"张三", "11010519491231002X"}};
        for (String[] input : cases) {
            ((EditText) view("real_name_input_view")).setText(input[0]);
            ((EditText) view("id_card_number_input_view")).setText(input[1]);
            host.click("提交");
        }
        assertEquals(Arrays.asList("请输入姓名", "请输入身份证号", "请输入正确的姓名", "请输入正确的身份证号"), host.newToasts());
        host.click("取消");
        assertNull(host.frontDialog());
        assertEquals(Arrays.asList("张三/11010519491231002X", "cancel"), got);
    }

    @Test
    public void sdkFragmentActivityShowsRegisterOrFindPasswordAndBackFinishes() {
        PritatixSDK.getInstance().register(null);
        host.settle();
        Activity page = host.front();
        assertTrue(page instanceof SdkFragmentActivity);
        assertEquals(Arrays.asList("注册账号", "注册"), host.texts());
        // Builds a second activity from the same intent and recreates it; after recreation its
        // fragment back stack must still hold exactly one entry.
        Activity recreated = Robolectric.buildActivity(SdkFragmentActivity.class, page.getIntent()).setup().recreate().get();
        assertEquals(1, recreated.getFragmentManager().getBackStackEntryCount());
        // Back on the single-entry page finishes the activity.
        host.back();
        assertTrue(page.isFinishing());

        PritatixSDK.getInstance().findPwd(null);
        host.settle();
        assertEquals(Arrays.asList("忘记密码", "重置密码"), host.texts());
    }

    @Test
    public void refusedPermissionExplainsAndOpensTheSettingsForResult() {
        // The first refusal shows no dialog; only the second refusal brings up the explanation
        // with its settings button.
        host.permissions(false);
        host.unity("login", "");
        assertNull(host.frontDialog());
        host.permissions(false);
        assertEquals(Arrays.asList("提示", "游戏需要存储权限来保存账号信息，请在设置中开启存储权限。", "去设置", "取消"), host.texts());
        host.click("去设置");
        // The settings screen is started for result with request code 100. Cancelling it leaves no
        // dialog, and granting permissions afterwards goes on to a pending Google sign-in request.
        assertEquals(100, host.pending(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).requestCode);
        host.answer(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Activity.RESULT_CANCELED, null);
        assertNull(host.frontDialog());
        host.permissions(true);
        assertNotNull(host.pending(AppHost.GOOGLE_SIGN_IN));
    }
}
