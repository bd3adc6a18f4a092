package com.lantatra.dragonball;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

/**
 * The game's activity. Serves on the UI thread the requests that JniHelper sends from native code.
 */
public class DragonballMain extends Activity {

    public static DragonballMain activity;

    public String m_iaccesstoken;
    public String m_iqhuserid;
    public String m_iappusername;
    public String m_iappuserid;

    private FrameLayout frame;

    static {
        System.loadLibrary("dragonball");
    }

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        frame = new FrameLayout(this);
        setContentView(frame);
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    static boolean getRechargeStatu() {
        return false;
    }
}
