/*
 * Robolectric tests that start the game activity through AppHost and drive it the way Unity would.
 * They check the messages sent back to Unity, the dialogs shown, the activities and intents
 * started, and the logs written. Each test gets a fresh host with its server running; tearDown
 * stops the server and stops trapping System.exit. Host calls wait for the main looper and SDK
 * threads to settle, so assertions see the finished results of asynchronous work.
 */
package com.jalvilia.jiushizhuunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.common.api.GoogleApiClient;
import com.ltgames.android.acw.AppHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.channel.googleplay.GoogleplaySdkUser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void startShowsUnityKeepsScreenOnAndInitialisesTheSdk() {
        assertTrue(host.activity.findViewById(android.R.id.content) != null);
        // The Unity player must be the first child of the content view.
        assertTrue(((android.view.ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The first permission requested at startup is expected to be storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(PritatixSDK.getInstance());
        assertTrue(PritatixSDK.getInstance().isInit());
    }

    @Test
    public void openUrlStartsAViewIntentForTheUrl() {
        // Calls the activity directly instead of host.unity: the host's settle would move the
        // started intent into its outside list, leaving getNextStartedActivity empty.
        host.activity.setExternalInterfaces("OpenUrl", "https://acw.example/news?id=7");
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://acw.example/news?id=7"), started.getData());
    }

    @Test
    public void getNotchSizeSendsZeroWithoutACutout() {
        host.unity("GetNotchSize", "");
        // Unity messages read as "method%%message"; with no display cutout the size is sent as
        // 0.0.
        assertEquals(Collections.singletonList("OnGetNotchSize%%0.0"), host.newUnityMessages());
    }

    @Test
    public void getAndroidIdSendsTheDeviceId() {
        host.unity("getAndroidID", "");
        // The host writes DEVICE_ID into Settings before the activity starts.
        assertEquals(Collections.singletonList("OnDeviceID%%" + AppHost.DEVICE_ID), host.newUnityMessages());
    }

    @Test
    public void copyBoardPutsTheTextOnTheClipboard() {
        host.unity("CopyBoard", "勇者 1");
        ClipData clip = host.app.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals("roleNameClip", clip.getDescription().getLabel().toString());
        assertEquals("勇者 1", clip.getItemAt(0).getText().toString());
    }

    @Test
    public void rebootActivityStartsANewGameActivityThroughEmptyActivity() {
        host.unity("RebootActivity", "");
        // The list holds the first activity, EmptyActivity, then the new game activity; the host
        // launches each activity the app starts in its own package.
        assertEquals(3, host.activities.size());
        assertTrue(host.activities.get(1) instanceof EmptyActivity);
        assertTrue(host.activities.get(1).isFinishing());
        Activity fresh = host.activities.get(2);
        assertTrue(fresh instanceof UnityPlayerActivity);
        assertNotSame(host.activity, fresh);
        assertSame(fresh, UnityPlayerActivity.instance);
        assertSame(fresh, host.front());
    }

    @Test
    public void backKeyAsksAndConfirmLetsTheSdkQuitPromptEndTheProcess() {
        // With no dialog showing, back sends key down and up to the front activity, and the app
        // answers with a confirmation dialog.
        host.back();
        assertEquals(Arrays.asList("退出游戏", "确定要退出游戏吗？", "确定", "取消"), host.texts());
        host.click("取消");
        assertNull(host.frontDialog());
        assertFalse(host.activity.isFinishing());
        host.back();
        host.click("确定");
        // Confirming brings up the SDK's own quit prompt, whose confirm button reads "退出游戏".
        assertEquals(Arrays.asList("退出游戏", "确定要退出游戏吗？", "退出游戏", "取消"), host.texts());
        // The exit button calls System.exit, which the host turns into ExitTrapped; fail() is
        // reached only if no exit happens.
        try {
            host.click("退出游戏");
            fail();
        } catch (AppHost.ExitTrapped e) {
            assertTrue(host.activity.isFinishing());
        }
    }

    @Test
    public void lifecycleReachesUnityAndTheGoogleChannel() {
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // Reads the Google channel from the SDK's private channel map by reflection, so its API
        // client can be checked.
        Object google = ((Map<?, ?>) ReflectionHelpers.getField(PritatixSDK.getInstance(), "mChannelMap")).get("Googleplay");
        GoogleApiClient client = ReflectionHelpers.getField(google, "mGoogleApiClient");
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        assertTrue(client.isConnected());
        // The assertions expect key-up to be handled while the activity is resumed, and not while
        // it is paused or destroyed.
        assertTrue(host.activity.onKeyUp(KeyEvent.KEYCODE_A, key));
        ins.callActivityOnPause(host.activity);
        assertFalse(host.activity.onKeyUp(KeyEvent.KEYCODE_A, key));
        ins.callActivityOnStop(host.activity);
        // Stopping disconnects the Google client, and restart, start and resume reconnect it.
        assertFalse(client.isConnected());
        ins.callActivityOnRestart(host.activity);
        ins.callActivityOnStart(host.activity);
        ins.callActivityOnResume(host.activity);
        assertTrue(client.isConnected());
        assertTrue(host.activity.onKeyUp(KeyEvent.KEYCODE_A, key));
        Intent intent = new Intent("com.ltgames.acw.PUSH");
        ins.callActivityOnNewIntent(host.activity, intent);
        assertSame(intent, host.activity.getIntent());
        host.activity.onConfigurationChanged(host.activity.getResources().getConfiguration());
        ins.callActivityOnPause(host.activity);
        ins.callActivityOnStop(host.activity);
        ins.callActivityOnDestroy(host.activity);
        // Destroying the activity must unbind the Google service connection and release the wake
        // lock.
        assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(ReflectionHelpers.getField(google, "mServiceConn")));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(host.activity.onKeyUp(KeyEvent.KEYCODE_A, key));
    }

    @Test
    public void permissionAndActivityResultsReachTheSdkAndAnUnknownMethodChangesNothing() {
        host.unity("login", "");
        // Storage permission was never granted here, so login shows the go-to-settings prompt,
        // which the test cancels.
        assertEquals(Arrays.asList("提示", "游戏需要存储权限来保存账号信息，请在设置中开启存储权限。", "去设置", "取消"), host.texts());
        host.click("取消");
        GoogleplaySdkUser.setLoginType(false);
        // A cancelled result for request code 2 must reach Unity as a failed login with status -1.
        shadowOf(host.activity).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
        host.settle();
        assertEquals(Collections.singletonList("LoginResult%%{\"status\":\"-1\",\"memo\":\"授权失败\"}"), host.newUnityMessages());
        // The name is case-sensitive: "openUrl" matches no interface, so nothing starts.
        host.activity.setExternalInterfaces("openUrl", "https://acw.example");
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.settle();
        // The unknown call must produce no Unity message, toast, pending screen, dialog or new
        // activity.
        assertTrue(host.newUnityMessages().isEmpty() && host.newToasts().isEmpty() && host.pending.isEmpty());
        assertNull(host.frontDialog());
        assertEquals(1, host.activities.size());
    }

    @Test
    public void reportBaseSendsTheParamOfEachTypeToItsReport() {
        // Types 1, 2 and 3 are expected to log loginReport, createRoleReport and levelUpReport
        // with their param; type 9 must log nothing containing its roleId.
        for (String type : new String[]{"1", "2", "3", "9"}) {
            host.unity("reportBase", "{\"type\":\"" + type + "\",\"param\":{\"roleId\":\"r" + type + "\"}}");
        }
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ConstantUtil.TAG)) {
            logs.append(item.msg).append('\n');
        }
        assertTrue(logs.toString().contains("调用loginReport 接口--》{\"roleId\":\"r1\"}\n"));
        assertTrue(logs.toString().contains("调用createRoleReport 接口--》{\"roleId\":\"r2\"}\n"));
        assertTrue(logs.toString().contains("调用levelUpReport 接口--》{\"roleId\":\"r3\"}\n"));
        assertFalse(logs.toString().contains("r9"));
    }
}
