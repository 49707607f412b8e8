/* Stand-in for the payment SDK's repackaged status- and navigation-bar library,
 * com.netease.epay.basic.bar.OSUtils: which vendor system the device runs. */
package com.netease.epay.basic.bar;

import java.lang.reflect.Method;

public class OSUtils {
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    /**
     * True on EMUI 3.1, read from the system property that names the EMUI version.
     */
    public static boolean isEMUI3_1() {
        String version = getSystemProperty(KEY_EMUI_VERSION);
        return "EmotionUI 3".equals(version) || version.contains("EmotionUI_3.1");
    }

    /**
     * The system property, "" when it is not set or cannot be read.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
