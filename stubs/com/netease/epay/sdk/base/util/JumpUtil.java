/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.util.JumpUtil: opens an
 * SDK screen. */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class JumpUtil {

    /**
     * The bundle, when given, becomes the screen's extras; a context that is no activity opens it in
     * a new task.
     */
    public static void go2Activity(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
