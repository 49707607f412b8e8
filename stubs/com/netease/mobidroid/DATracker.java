/* Stand-in for the closed analytics SDK com.netease.mobidroid: times the app's sessions (resume to
 * close) once enabled and writes each to the Android log. Nothing is sent. */
package com.netease.mobidroid;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class DATracker {
    private static final String TAG = "DATracker";
    private static final DATracker instance = new DATracker();

    private boolean enabled;
    private String appKey;
    private String version;
    private String channel;
    private boolean inSession;
    private long sessionStart;

    public static void enableTracker(Context context, String appKey, String version, String channel) {
        instance.enabled = true;
        instance.appKey = appKey;
        instance.version = version;
        instance.channel = channel;
    }

    public static DATracker getInstance() {
        return instance;
    }

    public void resume() {
        if (enabled) {
            inSession = true;
            sessionStart = SystemClock.elapsedRealtime();
        }
    }

    public void close() {
        if (inSession) {
            Log.d(TAG, "session of " + (SystemClock.elapsedRealtime() - sessionStart) + " ms, app key=" + appKey
                    + ", version=" + version + ", channel=" + channel);
            inSession = false;
        }
    }
}
