/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.util.SharedPreferencesUtil:
 * the SDK's own preferences file. */
package com.netease.epay.sdk.base.util;

import android.content.Context;

public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "epaysdk";

    public static String readString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
