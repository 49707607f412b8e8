/*
 * Colours an activity's status bar with a darkened form of a product's configured colour.
 * setProductStatusBar looks up the product's colour string in AutoConfig, prefixes "#", parses it
 * and passes it to changeStatusBarColor. On API 21 and later, changeStatusBarColor sets the
 * window's status bar to the result of darkenColor.
 */
package com.netease.cbg.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class StatusBarHelper {
    public static void setProductStatusBar(Activity activity, String identifier) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{activity, identifier}, new Class[]{Activity.class, String.class}, null, thunder, true, 1153)) {
            ThunderUtil.dropVoid(new Object[]{activity, identifier}, new Class[]{Activity.class, String.class}, null, thunder, true, 1153);
            return;
        }
        // A null identifier leaves the status bar unchanged.
        if (identifier != null) {
            String color = AutoConfig.get().mGameMap.get(identifier).color;
            // The configured value is expected without the leading "#" that Color.parseColor
            // needs.
            color = "#" + color;
            changeStatusBarColor(activity, Color.parseColor(color));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected static void changeStatusBarColor(Activity activity, int statusColor) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{activity, new Integer(statusColor)}, new Class[]{Activity.class, Integer.TYPE}, null, thunder, true, 1154)) {
            ThunderUtil.dropVoid(new Object[]{activity, new Integer(statusColor)}, new Class[]{Activity.class, Integer.TYPE}, null, thunder, true, 1154);
            return;
        }
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(darkenColor(statusColor));
        }
    }

    /**
     * Scales each RGB channel to 80%, rounding down, and forces full opacity: #FF8040 gives r 204,
     * g 102 and b 51, which is #CC6633.
     */
    private static int darkenColor(int color) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{new Integer(color)}, new Class[]{Integer.TYPE}, null, thunder, true, 1155)) {
            return ((Integer) ThunderUtil.drop(new Object[]{new Integer(color)}, new Class[]{Integer.TYPE}, null, thunder, true, 1155)).intValue();
        }
        final float factor = 0.8f;
        int a = 255;
        int r = (int) Math.floor(Color.red(color) * factor);
        int g = (int) Math.floor(Color.green(color) * factor);
        int b = (int) Math.floor(Color.blue(color) * factor);
        return Color.argb(a, r, g, b);
    }
    public static Thunder thunder;
}
