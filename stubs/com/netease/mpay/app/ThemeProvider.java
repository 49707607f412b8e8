/* Stand-in for the closed game-account login SDK com.netease.mpay.app: holds the theme the app set
 * through MpayApi.setTheme; with none set, the SDK pages keep their own look. */
package com.netease.mpay.app;

import android.content.Context;

public class ThemeProvider {
    private static ThemeConfig sConfig;

    static void setConfig(ThemeConfig config) {
        sConfig = config;
    }

    public static boolean isThemeEnabled() {
        return sConfig != null;
    }

    public static ThemeConfig getConfig(Context context) {
        if (sConfig == null) {
            sConfig = ThemeConfig.create(context);
        }
        return sConfig;
    }
}
