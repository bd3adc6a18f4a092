package com.lantatra.dragonball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The jobs, each started through JniHelper as the native game calls it, on a running DragonballMain. */
@RunWith(RobolectricTestRunner.class)
public class JniHelperTest {

    private DragonballMain main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(DragonballMain.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the permission request
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRoutesRequestsToTheRunningActivity() {
        assertSame(main, DragonballMain.activity);
        JniHelper.closeWebview();
        assertTrue(main.handler.hasMessages(4));
        idle();
        assertFalse(main.handler.hasMessages(4));
    }

    @Test
    public void deviceFacts() throws Exception {
        ShadowBuild.setModel("M2");
        ShadowBuild.setBrand("B1");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("00:11:22:33:44:55");

        assertEquals("M2", JniHelper.getPhoneModel());
        assertEquals("B1", JniHelper.getPhoneBrand());
        assertEquals(android.os.Environment.getExternalStorageDirectory().getPath(), JniHelper.getExternalPath());
        assertEquals("00:11:22:33:44:55", JniHelper.getMacAddress());
        assertEquals("356938035643809", JniHelper.getImei());
        DragonballMain.activity = null;
        assertEquals("", JniHelper.getMacAddress());
    }
}
