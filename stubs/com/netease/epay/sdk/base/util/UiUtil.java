/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.util.UiUtil. */
package com.netease.epay.sdk.base.util;

import android.content.Context;

public class UiUtil {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
