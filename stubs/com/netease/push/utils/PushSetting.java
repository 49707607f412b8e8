/* Stand-in for the closed push SDK com.netease.push.utils: the push service that delivers to an app.
 * This stand-in has only its own channel, "niepush" (the tree's NotifyMessageImpl default). */
package com.netease.push.utils;

import android.content.Context;

public class PushSetting {
    private static final String SERVICE_TYPE = "niepush";

    public static String getServiceType(Context context, String packageName) {
        return SERVICE_TYPE;
    }
}
