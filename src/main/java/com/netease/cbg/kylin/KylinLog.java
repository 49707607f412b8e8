/*
 * Writes debug and error lines to the Android log under one shared tag; null messages print as
 * "null".
 */
package com.netease.cbg.kylin;

import android.util.Log;

public class KylinLog {

    private static final String TAG = "kylin";

    private KylinLog() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
