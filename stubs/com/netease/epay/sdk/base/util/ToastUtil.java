/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.util.ToastUtil. */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
