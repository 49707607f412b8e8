/* Stand-in for the closed push SDK com.netease.npnssdk: whether the user has switched pushes on or
 * off, kept in the app's preferences once init has been given a context. */
package com.netease.npnssdk.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PushStatus {
    private static final String KEY_ENABLED = "push_enabled";

    private static SharedPreferences preferences;
    private static Boolean pushEnabled;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("npnssdk", Context.MODE_PRIVATE);
        if (preferences.contains(KEY_ENABLED)) {
            pushEnabled = preferences.getBoolean(KEY_ENABLED, true);
        }
    }

    /**
     * Null until set once.
     */
    public static Boolean getPushEnabled() {
        return pushEnabled;
    }

    static void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
        }
    }
}
