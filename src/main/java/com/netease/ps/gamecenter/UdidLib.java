/*
 * Reads three device identifiers and caches them in static fields: the Android ID, the telephony
 * device id and the Wi-Fi MAC address. Each getter that takes a context asks the system only while
 * its cached value is null, so a null result is tried again on the next call. The getters without
 * arguments return whatever is cached, which is null before the first lookup.
 */
package com.netease.ps.gamecenter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class UdidLib {
    private static String udid = null;
    private static String imei = null;
    private static String mac = null;

    public static final String getUdid(Context ctx) {
       if (udid == null) {
           Context appContext = ctx.getApplicationContext();
           udid = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
       }
       return udid;
    }

    public static final String getUdid() {
        return udid;
    }

    public static final String getIMEI(Context ctx) {
        if (imei == null) {
            TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imei = tManager.getDeviceId();
            } catch (SecurityException e) {
                imei = null;
            }
        }
        return imei;
    }

    public static final String getIMEI() {
        return imei;
    }

    public static final  String getMac(Context ctx) {
        if (mac == null) {
            // 没有权限时返回 null
            try {
                WifiManager mWifiManager = (WifiManager) ctx.getSystemService(
                        Context.WIFI_SERVICE);
                // The address is cached on first success and not read again, even if the Wi-Fi
                // connection changes later.
                mac = mWifiManager.getConnectionInfo().getMacAddress();
            } catch (SecurityException e) {
                mac = null;
            }
        }
        return mac;
    }

    public static final String getMac() {
        return mac;
    }
}
