/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.datac.DATrackUtil: writes each
 * tracked event to the Android log. Nothing is sent. */
package com.netease.epay.sdk.datac;

import android.util.Log;

import java.util.Map;

public class DATrackUtil {
    private static final String TAG = "DATrackUtil";

    public static void trackEvent(String event, String category, String label, Map<String, String> attributes) {
        Log.d(TAG, "event=" + event + ", category=" + category + ", label=" + label + ", " + attributes);
    }
}
