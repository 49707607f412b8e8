/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.util.FrameworkActivityManager:
 * the SDK's open screens (every SdkActivity), so that the end of a flow can close them. */
package com.netease.epay.sdk.base.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class FrameworkActivityManager {
    private static final FrameworkActivityManager instance = new FrameworkActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static FrameworkActivityManager getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open SDK screen, newest first. No screen is marked to be kept in this stand-in.
     */
    public void popAndFinishAllActivityExceptKeeps() {
        List<Activity> open = new ArrayList<>(activities);
        activities.clear();
        for (int i = open.size() - 1; i >= 0; i--) {
            if (!open.get(i).isFinishing()) {
                open.get(i).finish();
            }
        }
    }
}
