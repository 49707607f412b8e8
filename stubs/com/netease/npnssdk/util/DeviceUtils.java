/* Stand-in for the closed push SDK com.netease.npnssdk: a fingerprint of this device, made once and
 * kept in the app's preferences. */
package com.netease.npnssdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {
    public static String getFingerPrint(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("npnssdk", Context.MODE_PRIVATE);
        String fingerPrint = preferences.getString("finger_print", null);
        if (fingerPrint == null) {
            fingerPrint = UUID.randomUUID().toString();
            preferences.edit().putString("finger_print", fingerPrint).apply();
        }
        return fingerPrint;
    }
}
