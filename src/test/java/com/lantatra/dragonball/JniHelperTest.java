/*
 * Robolectric tests that start DragonballMain, call JniHelper's static entry points the way native
 * code would, drain the main looper so the handler runs each job, and then check the outcome:
 * intents started, files written, views added, dialogs shown, and values recorded by
 * ShadowJniHelper or QihooSdk. Each test begins in start, which clears that recorded static state,
 * builds a fresh activity and registers MediaProvider. Most handler work waits in the main looper
 * until idle runs it, so idle follows almost every JniHelper call.
 */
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
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantatra.dragonball360.R;
import com.qihoo.gamesdk.QihooSdk;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/** The jobs, each started through JniHelper as the native game calls it, on a running DragonballMain. */
@RunWith(RobolectricTestRunner.class)
public class JniHelperTest {

    private DragonballMain main;

    @Before
    public void start() {
        // Static state in QihooSdk and ShadowJniHelper survives between tests, so it is reset
        // before each test.
        QihooSdk.setPaid(false);
        ShadowJniHelper.selectedPhoto = null;
        ShadowJniHelper.loginResult = null;
        main = Robolectric.buildActivity(DragonballMain.class).setup().get();
        // Consuming onCreate's request leaves getNextStartedActivity to return only what the test
        // itself starts.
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

        /**
         * Returning true marks the provider as started; the other methods give empty answers.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Runs every message queued on the main looper, which is where the handler does its work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * After closeWebview the close message is queued but not yet run; idle then consumes it, which
     * shows that the call goes through the handler.
     */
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
        // The permission is granted before the device ID is read.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("00:11:22:33:44:55");

        assertEquals("M2", JniHelper.getPhoneModel());
        assertEquals("B1", JniHelper.getPhoneBrand());
        assertEquals(android.os.Environment.getExternalStorageDirectory().getPath(), JniHelper.getExternalPath());
        assertEquals("00:11:22:33:44:55", JniHelper.getMacAddress());
        assertEquals("356938035643809", JniHelper.getImei());
        // With the static activity cleared, getMacAddress answers an empty string.
        DragonballMain.activity = null;
        assertEquals("", JniHelper.getMacAddress());
    }

    @Test
    public void cameraPhotoGoesToNative() {
        String path = new File(main.getCacheDir(), "camera.jpg").getPath();
        JniHelper.onPhotoClick(path);
        idle();
        // The intent is read back, not run; receiveResult then delivers RESULT_OK with null data,
        // which the camera branch never reads.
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
        // The resolver returns this stream for the picked URI, so the copy in onActivityResult
        // writes exactly these five bytes.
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
        // Results are answered in the order the requests were started; both are cancelled, so
        // nothing reaches native code.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowJniHelper.selectedPhoto);
    }

    @Test
    public void webViewIsLaidOverTheGameAndClosed() {
        ViewGroup frame = (ViewGroup) main.findViewById(android.R.id.content);
        // The content view's first child is the frame from onCreate, and a newly shown web view is
        // its last child.
        FrameLayout game = (FrameLayout) frame.getChildAt(0);
        JniHelper.showWebView("http://127.0.0.1/notice.html", 10, 20, 300, 200);
        idle();
        WebView web = (WebView) game.getChildAt(game.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertEquals("http://127.0.0.1/notice.html", shadowOf(web).getLastLoadedUrl());
        JniHelper.closeWebview();
        idle();
        // -1 means the web view is no longer a child of the frame.
        assertEquals(-1, game.indexOfChild(web));
    }

    @Test
    public void updateDownloadsTheApkThenStartsTheInstaller() throws Exception {
        // 20000 bytes need at least three 8192-byte reads, so progress is posted several times;
        // the marked first and last bytes catch a truncated or shifted file.
        byte[] apk = new byte[20000];
        apk[0] = 'P';
        apk[19999] = 'K';
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // Sending the length sets Content-Length, which becomes the bar's maximum.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            // Mode 1 asks for the forced dialog, as onlyTheOptionalUpdateCanBeDeclined confirms.
            JniHelper.update("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk", 1);
            idle();
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(main.getString(R.string.update_tip), shadowOf(ask).getMessage());
            // OK runs download, which shows the progress dialog and starts the download thread.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ProgressBar bar = (ProgressBar) progress.findViewById(R.id.down_pb);
            TextView tv = (TextView) progress.findViewById(R.id.tv);
            Intent install = null;
            // The copy runs on its own thread, so the loop polls up to 500 times at 10 ms, about 5
            // seconds, draining the looper each time so posted progress and the installer start
            // get run.
            for (int i = 0; i < 500 && install == null; i++) {
                Thread.sleep(10);
                idle();
                install = shadowOf(main).getNextStartedActivity();
            }
            File saved = new File(JniHelper.getExternalPath(), "game.apk");
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(saved), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            // Once every post has run, progress holds the full 20000 and the text reads 20000 /
            // 20000.
            assertEquals(apk.length, bar.getProgress());
            assertEquals(apk.length + " / " + apk.length, tv.getText().toString());
            assertFalse(progress.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void onlyTheOptionalUpdateCanBeDeclined() {
        // Port 1 is never contacted: neither dialog's OK is clicked.
        JniHelper.update("http://127.0.0.1:1/game.apk", 0);
        idle();
        AlertDialog optional = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining only dismisses, so no progress dialog follows and the latest dialog is still
        // the optional one.
        assertSame(optional, ShadowAlertDialog.getLatestDialog());
        assertFalse(optional.isShowing());

        JniHelper.update("http://127.0.0.1:1/game.apk", 1);
        idle();
        AlertDialog forced = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The forced dialog gets no negative button and cannot be cancelled.
        assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE);
        assertFalse(shadowOf(forced).isCancelable());
    }

    @Test
    public void loginHandsTheSdkCodeToNative() {
        // Each login gets a new code from QihooSdk, so two logins must hand different codes to
        // native code.
        JniHelper.accoundLogin();
        idle();
        String first = ShadowJniHelper.loginResult;
        JniHelper.accoundLogin();
        idle();
        assertNotNull(first);
        assertFalse(first.equals(ShadowJniHelper.loginResult));
    }

    @Test
    public void rechargePaysTheOrderWithTheStoredAccount() {
        // rechargeQH stores the account values before rechargeDB sends the order; this order of
        // calls puts both sets of fields into one Bundle.
        JniHelper.rechargeQH("token", "qh42", "player", "app7");
        JniHelper.rechargeDB("order1", "extra", "gem60", "60 gems", 6, 2);
        idle();
        Bundle order = QihooSdk.getLastOrder();
        assertEquals("order1", order.getString("ordid"));
        assertEquals("extra", order.getString("data"));
        assertEquals("gem60", order.getString("productId"));
        assertEquals("60 gems", order.getString("productName"));
        assertEquals(6, order.getInt("rmb"));
        assertEquals(2, order.getInt("icount"));
        assertEquals("token", order.getString("access_token"));
        assertEquals("qh42", order.getString("qihoo_user_id"));
        assertEquals("player", order.getString("app_user_name"));
        assertEquals("app7", order.getString("app_user_id"));
        // start reset the pay answer to false, so the status stays false.
        assertFalse(JniHelper.getRechargeStatu());

        // With setPaid true, the next pay reports paid and the status follows.
        QihooSdk.setPaid(true);
        JniHelper.rechargeDB("order2", "extra", "gem60", "60 gems", 6, 1);
        idle();
        assertTrue(JniHelper.getRechargeStatu());
    }
}
