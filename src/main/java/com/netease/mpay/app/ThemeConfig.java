/*
 * Holds the theme values used to restyle the action bar, buttons and status bar. create fills
 * defaults: colors from fixed ints, heights and icon size from dimension resources in pixels, and
 * -1 for the back icon, status bar color and back icon background.
 */
package com.netease.mpay.app;

import android.content.Context;

import com.netease.mpay.app.widget.R;

public class ThemeConfig {
    /**
     * Marks mActionBarBackIconSize as "use the bar height" in inflateActionBar.
     */
    public static final int THEME_CONFIG_VALUE_DEFAULT = -1;

    public int mActionBarColor;
    public int mActionBarTextColor;
    public int mButtonColor;
    public int mActionBarHeight;
    public int mActionBarBackIconSize;
    /**
     * Resource id; zero or less means the tinted default icon.
     */
    public int mActionBarBackIcon;
    public int mStatusBarColor;
    /**
     * Applied only when positive.
     */
    public int mActionBarBackIconBackground;

    /**
     * Private, so instances come only from create.
     */
    private ThemeConfig() {
    }

    static ThemeConfig create(Context context) {
        ThemeConfig config = new ThemeConfig();
        config.mActionBarColor = -1;
        config.mActionBarTextColor = -13553359;
        config.mButtonColor = -3791570;
        config.mActionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__actionbar_height);
        config.mActionBarBackIconSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__actionbar_home_icon_size);
        config.mActionBarBackIcon = -1;
        config.mStatusBarColor = -1;
        config.mActionBarBackIconBackground = -1;
        return config;
    }
}
