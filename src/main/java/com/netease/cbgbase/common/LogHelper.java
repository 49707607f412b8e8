/*
 * Each method checks the flag when it is called, so changing IS_DEBUG takes effect at once. The
 * forms without a tag use the fixed cbgbase tag.
 */
package com.netease.cbgbase.common;

import android.util.Log;

/**
 * android.util.Log that prints only while IS_DEBUG is set.
 */
public class LogHelper {
    private static final String TAG = "cbgbase";

    public static boolean IS_DEBUG = false;

    public static void d(String tag, String msg) {
        if (IS_DEBUG) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (IS_DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }
}
