/*
 * Runs the game's activity and carries out, on the main thread, the jobs that reach its public
 * handler as numbered messages: taking or picking a photo, laying a web page over the game and
 * removing it, offering an app update, and signing in or paying through QihooSdk. onCreate must
 * run before any message, because it publishes the instance in the static activity field and
 * creates the frame that web views are added to. Photo results come back through onActivityResult,
 * which hands the path to JniHelper.nativeSelectPhoto. The last payment answer is kept in a static
 * flag that getRechargeStatus reads.
 */
package com.lantatra.dragonball;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantatra.dragonball360.R;
import com.qihoo.gamesdk.QihooSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The game's activity. Serves on the UI thread the requests that JniHelper sends from native code.
 */
public class DragonballMain extends Activity {

    /**
     * Request codes that let onActivityResult tell a camera result from an album result; only the
     * album result needs a copy there.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    /**
     * Set in onCreate and never cleared in this class; static callers such as Utils.getImei reach
     * the activity through it, so it is null until the first onCreate.
     */
    public static DragonballMain activity;

    /**
     * Last answer from QihooSdk.pay, written by the pay callback on the main thread; false until a
     * payment reports otherwise.
     */
    private static boolean rechargeStatus;

    /**
     * Copied into every order by case 8; nothing in this class sets them, so they stay null until
     * outside code does.
     */
    public String m_accessToken;
    public String m_qihooUserId;
    public String m_appUserName;
    public String m_appUserId;

    private FrameLayout frame;
    private WebView webView;
    /**
     * Target path of the latest camera or album request; a newer request overwrites it before an
     * older result arrives.
     */
    private String photoPath;

    static {
        // Loads the native library once, when the class is first used, so native methods resolve
        // before any of them is called.
        System.loadLibrary("dragonball");
    }

    /**
     * Bound to the main looper, so messages posted from any thread run their view and dialog work
     * on the main thread; msg.what selects the job.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Camera: the capturing app writes straight to photoPath through EXTRA_OUTPUT, so
                // the result needs no copy.
                case 1:
                    photoPath = (String) msg.obj;
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                    startActivityForResult(camera, REQUEST_CAMERA);
                    break;
                // Album: the picker returns only a content URI, which onActivityResult copies into
                // photoPath.
                case 2:
                    photoPath = (String) msg.obj;
                    Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(album, REQUEST_ALBUM);
                    break;
                case 3:
                    Bundle page = msg.getData();
                    // x and y become margins, so a page at 10, 20 of size 300 by 200 sits 10 px
                    // from the left and 20 px from the top of the frame.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(page.getInt("width"), page.getInt("height"));
                    params.leftMargin = page.getInt("x");
                    params.topMargin = page.getInt("y");
                    webView = new WebView(DragonballMain.this);
                    // Setting a WebViewClient keeps followed links loading inside this view
                    // instead of opening another app.
                    webView.setWebViewClient(new WebViewClient());
                    frame.addView(webView, params);
                    webView.loadUrl(page.getString("url"));
                    break;
                case 4:
                    // A close with no page open does nothing; clearing the field after destroy
                    // makes a repeated close a no-op as well.
                    if (webView != null) {
                        frame.removeView(webView);
                        webView.destroy();
                        webView = null;
                    }
                    break;
                case 5:
                // Both codes show the same update offer and differ only in whether the player may
                // decline; OK calls download with the URL from msg.obj.
                case 6:
                    final String apkUrl = (String) msg.obj;
                    AlertDialog.Builder ask = new AlertDialog.Builder(DragonballMain.this)
                            .setMessage(R.string.update_tip)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> download(apkUrl));
                    // Code 5 is forced: not cancelable and with no cancel button. Code 6 adds a
                    // cancel button that only dismisses.
                    if (msg.what == 5) {
                        ask.setCancelable(false);
                    } else {
                        ask.setNegativeButton(android.R.string.cancel, null);
                    }
                    ask.show();
                    break;
                case 7:
                    // The callback passes the authorization code straight to native code.
                    QihooSdk.login(DragonballMain.this, JniHelper::nativeLoginResult);
                    break;
                case 8:
                    Bundle order = msg.getData();
                    // The four stored account values are added to the same Bundle that carries the
                    // order fields, and the callback's paid answer replaces rechargeStatus.
                    order.putString("access_token", m_accessToken);
                    order.putString("qihoo_user_id", m_qihooUserId);
                    order.putString("app_user_name", m_appUserName);
                    order.putString("app_user_id", m_appUserId);
                    QihooSdk.pay(DragonballMain.this, order, paid -> rechargeStatus = paid);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first, so static callers can reach the activity as soon as it exists.
        activity = this;
        frame = new FrameLayout(this);
        setContentView(frame);
        // From API 23 these permissions must be asked for at run time; phone state serves the
        // device ID, storage serves the photo and apk files.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or pick reports nothing to native code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ALBUM) {
            try {
                copy(getContentResolver().openInputStream(data.getData()), new File(photoPath), null, null);
            } catch (IOException e) {
                Log.e("DragonballMain", "album", e);
                // If the copy fails, the path is not reported to native code.
                return;
            }
        }
        // Reached for a camera result, and for an album result only after its copy succeeded.
        JniHelper.nativeSelectPhoto(photoPath);
    }

    static boolean getRechargeStatus() {
        return rechargeStatus;
    }

    /** Saves the apk at apkUrl to external storage while R.layout.update_dialog shows how far it is, then installs it. */
    private void download(final String apkUrl) {
        View view = getLayoutInflater().inflate(R.layout.update_dialog, null);
        final ProgressBar bar = view.findViewById(R.id.down_pb);
        final TextView tv = view.findViewById(R.id.tv);
        final AlertDialog progress = new AlertDialog.Builder(this).setView(view).setCancelable(false).show();
        new Thread(() -> {
            File apk = new File(Utils.getExternalPath(), apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
            try {
                URLConnection connection = new URL(apkUrl).openConnection();
                // The content length sets the bar's maximum, which the progress text also prints.
                bar.setMax(connection.getContentLength());
                copy(connection.getInputStream(), apk, bar, tv);
            } catch (IOException e) {
                Log.e("DragonballMain", "update", e);
                runOnUiThread(progress::dismiss);
                return;
            }
            // Runs only after copy returned and closed the file, so the installer sees the
            // complete apk.
            runOnUiThread(() -> {
                progress.dismiss();
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                startActivity(install);
            });
        }).start();
    }

    /** Writes in to file; where bar and tv are given, they follow the bytes read from the UI thread. */
    private void copy(InputStream in, File file, final ProgressBar bar, final TextView tv) throws IOException {
        // try-with-resources closes both streams, the caller's input included, even when a read or
        // write throws.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            int done = 0;
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                done += read;
                if (bar != null) {
                    // done changes on every pass, so a final copy is captured for the posted
                    // lambda; reads of 8192, 8192 and 3616 bytes post 8192, 16384 and 20000.
                    final int now = done;
                    runOnUiThread(() -> {
                        bar.setProgress(now);
                        tv.setText(now + " / " + bar.getMax());
                    });
                }
            }
        }
    }
}
