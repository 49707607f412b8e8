/*
 * Reads display and system bar sizes from the context's resources and theme, each call reading
 * fresh values.
 */
package com.netease.cbgbase.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen sizes in pixels.
 */
public class ScreenUtil {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 0 when the system defines no status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // The dimension is looked up by name in the framework package, and getIdentifier returns 0
        // when it does not exist.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    /**
     * The action bar size of the context's theme.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // With resolveRefs true, tv.data holds a complex dimension. If the theme lacks the
        // attribute, it stays 0 and the result is 0.
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
    }
}
