/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.util.AppUtils. */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppUtils {

    public static boolean isPackageInstalled(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the SDK runs inside the payment company's own wallet app. Here it is only ever hosted
     * by this marketplace app.
     */
    public static boolean isEpayApp(Context context) {
        return false;
    }
}
