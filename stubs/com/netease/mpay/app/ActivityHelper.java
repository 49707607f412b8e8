/* Stand-in for the closed game-account login SDK com.netease.mpay.app: an SDK page that is
 * recreated from saved state (its caller is gone) closes itself. */
package com.netease.mpay.app;

import android.app.Activity;
import android.os.Bundle;

public class ActivityHelper {
    private static final String KEY_SAVED = "mpay_page_saved";

    public static void initialize(Activity activity, Bundle savedInstanceState) {
        activity.setTheme(android.R.style.Theme_Light_NoTitleBar);
    }

    public static boolean shouldFinish(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean(KEY_SAVED, false);
    }

    public static void saveState(Bundle outState) {
        outState.putBoolean(KEY_SAVED, true);
    }
}
