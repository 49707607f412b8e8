/* Stand-in for the closed push SDK com.netease.push.utils: writes to the Android log. */
package com.netease.push.utils;

import android.util.Log;

public class PushLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
