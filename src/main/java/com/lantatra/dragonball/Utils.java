/*
 * Reads device facts through static calls: model and brand from Build, the external storage root,
 * the Wi-Fi MAC address and the telephony device ID.
 */
package com.lantatra.dragonball;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * Device facts that JniHelper hands to native code.
 */
public class Utils {

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getImei() {
        // Uses DragonballMain's static activity rather than a passed Context, so it needs onCreate
        // to have run first.
        TelephonyManager telephony = (TelephonyManager) DragonballMain.activity.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony.getDeviceId();
    }
}
