package com.jalvilia.jiushizhuunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.WindowManager;

import com.ltgames.android.acw.AppHost;
import com.pritatix.sdk.PritatixSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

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
        assertTrue(((android.view.ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(PritatixSDK.getInstance());
        assertTrue(PritatixSDK.getInstance().isInit());
    }
}
