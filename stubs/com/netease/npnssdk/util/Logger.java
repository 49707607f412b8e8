/* Stand-in for the closed push SDK com.netease.npnssdk: writes to the Android log; errors show in
 * debug mode, or always when forced. */
package com.netease.npnssdk.util;

import android.util.Log;

public class Logger {
    private static boolean debugMode;

    public static String makeTag(Class<?> cls) {
        return "npns_" + cls.getSimpleName();
    }

    public static void error(String tag, String msg, boolean force) {
        if (force || debugMode) {
            Log.e(tag, msg);
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
