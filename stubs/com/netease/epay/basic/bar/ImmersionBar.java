/* Stand-in for the payment SDK's repackaged status- and navigation-bar library,
 * com.netease.epay.basic.bar.ImmersionBar: a screen's bar settings and the system bars' heights. */
package com.netease.epay.basic.bar;

import android.app.Activity;
import android.content.res.Resources;

public class ImmersionBar {
    private final BarParams barParams = new BarParams();

    private ImmersionBar() {
    }

    /**
     * The bar settings of the activity; no screen changes them here, so they are the defaults.
     */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar();
    }

    public BarParams getBarParams() {
        return barParams;
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity.getResources(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension(activity.getResources(), "navigation_bar_height");
    }

    /**
     * The system's own dimension in pixels, 0 when the system has none of that name.
     */
    private static int getSystemDimension(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
