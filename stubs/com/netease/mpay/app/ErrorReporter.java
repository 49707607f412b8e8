/* Stand-in for the closed game-account login SDK com.netease.mpay.app: its error reporter writes the
 * error to the Android log. */
package com.netease.mpay.app;

import android.util.Log;

public class ErrorReporter {
    public static void report(Throwable e) {
        Log.e("mpay", "error", e);
    }
}
