/*
 * Applies a product's configured colour to a toolbar and, darkened, to an activity's status bar,
 * or leaves both alone when no product colour is known. The product constructor resolves the
 * colour once through getThemeColor and sets useDefaultColor when that returns -1. The no-argument
 * constructor keeps colorPrimary and leaves useDefaultColor true. In that case
 * setActivityThemeColor, setToolbarColor and changeStatusBarColor all return without changing
 * anything.
 */
package com.netease.cbg.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.Toolbar;

import com.netease.cbg.R;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.ResourceUtil;

public class ThemeColorHelper {

    /**
     * This colorPrimary default is kept only by the no-argument constructor; the product
     * constructor overwrites it.
     */
    private int themeColor = ResourceUtil.getColor(R.color.colorPrimary);
    private boolean useDefaultColor = true;

    public ThemeColorHelper() {

    }

    public ThemeColorHelper(String product) {
        themeColor = getThemeColor(product);
        // -1 is what getThemeColor returns when the product is null or its colour could not be
        // read.
        useDefaultColor = themeColor == -1;
    }

    public void setActivityThemeColor(Activity activity) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{activity}, new Class[]{Activity.class}, this, thunder, false, 1166)){
            ThunderUtil.dropVoid(new Object[]{activity}, new Class[]{Activity.class}, this, thunder, false, 1166);
            return;
        }
        if (!useDefaultColor) {
            changeStatusBarColor(activity, themeColor);
        }
    }

    public void setToolbarColor(Toolbar toolbar) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{toolbar}, new Class[]{Toolbar.class}, this, thunder, false, 1167)){
            ThunderUtil.dropVoid(new Object[]{toolbar}, new Class[]{Toolbar.class}, this, thunder, false, 1167);
            return;
        }
        // A null toolbar is ignored rather than coloured.
        if (!useDefaultColor && toolbar != null) {
            toolbar.setBackgroundColor(themeColor);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void changeStatusBarColor(Activity activity, int statusColor) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{activity, new Integer(statusColor)}, new Class[]{Activity.class, Integer.TYPE}, this, thunder, false, 1168)){
            ThunderUtil.dropVoid(new Object[]{activity, new Integer(statusColor)}, new Class[]{Activity.class, Integer.TYPE}, this, thunder, false, 1168);
            return;
        }
        // Checks useDefaultColor as well, so a direct call with any colour is also ignored when no
        // product colour was found.
        if (!useDefaultColor && Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(darkenColor(statusColor));
        }
    }

    protected int getThemeColor(String product) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{product}, new Class[]{String.class}, this, thunder, false, 1169)) {
            return ((Integer) ThunderUtil.drop(new Object[]{product}, new Class[]{String.class}, this, thunder, false, 1169)).intValue();
        }
        // Any exception from the lookup or the parse, such as a product missing from mGameMap or a
        // malformed colour string, is printed and leaves the result at -1.
        int color = -1;
        if (product != null) {
            try {
                String colorString = AutoConfig.get().mGameMap.get(product).color;
                colorString = "#" + colorString;
                color = Color.parseColor(colorString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return color;
    }

    /**
     * Uses the same 80% channel scaling as StatusBarHelper: #3366FF gives r 40, g 81 and b 204,
     * with alpha forced to 255.
     */
    private int darkenColor(int color) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{new Integer(color)}, new Class[]{Integer.TYPE}, this, thunder, false, 1170)) {
            return ((Integer) ThunderUtil.drop(new Object[]{new Integer(color)}, new Class[]{Integer.TYPE}, this, thunder, false, 1170)).intValue();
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
