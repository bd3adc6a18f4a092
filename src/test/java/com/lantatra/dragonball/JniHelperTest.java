package com.lantatra.dragonball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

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
        ShadowJniHelper.selectedPhoto = null;
        main = Robolectric.buildActivity(DragonballMain.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the permission request
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    /** Android's media provider, which Robolectric lacks: Intent asks it to scan an old app's camera output file. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority("media").path(path).build());
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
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

    @Test
    public void cameraPhotoGoesToNative() {
        String path = new File(main.getCacheDir(), "camera.jpg").getPath();
        JniHelper.onPhotoClick(path);
        idle();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(path, ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(path, ShadowJniHelper.selectedPhoto);
    }

    @Test
    public void albumPhotoIsWrittenToPathThenGoesToNative() throws Exception {
        File file = new File(main.getCacheDir(), "album.jpg");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        JniHelper.onAlbumClick(file.getPath());
        idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(), ShadowJniHelper.selectedPhoto);
    }

    @Test
    public void cancelledCaptureOrPickHandsNothingOn() {
        JniHelper.onPhotoClick(new File(main.getCacheDir(), "a.jpg").getPath());
        JniHelper.onAlbumClick(new File(main.getCacheDir(), "b.jpg").getPath());
        idle();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowJniHelper.selectedPhoto);
    }
}
