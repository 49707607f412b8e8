/*
 * Forwards debug messages unchanged to Android's Log.d.
 */
package com.netease.cbg.autotracker;

import android.util.Log;

public class TLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

}
