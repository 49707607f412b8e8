/*
 * Holds process-wide UI settings as static fields: a theme color and the drawables for the back
 * and close icons. They can be replaced through setters before screens read them.
 */
package com.netease.ps.gamecenter;

import android.support.annotation.DrawableRes;

public class GameCenterConfig {
    private static int themeColor = -1;
    private static int backIcon = R.drawable.cbg_ntes_ic_navigation_black;
    private static int closeIcon = R.drawable.cbg_ntes_ic_navigation_close;

    public static void setThemeColor(int themeColor) {
        GameCenterConfig.themeColor = themeColor;
    }

    public static int getThemeColor() {
        return themeColor;
    }

    /**
     * Expects a drawable resource id; it replaces the default navigation icon for later readers of
     * getBackIcon.
     */
    public static void setBackIcon(@DrawableRes int backIconId) {
        backIcon = backIconId;
    }

    public static int getBackIcon() {
        return backIcon;
    }

    public static void setCloseIcon(@DrawableRes int closeIconId) {
        closeIcon = closeIconId;
    }

    public static int getCloseIcon() {
        return closeIcon;
    }

}
