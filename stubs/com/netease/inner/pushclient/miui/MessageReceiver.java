/* Stand-in for the closed push SDK com.netease.inner.pushclient.miui: a receiver that reads a tapped
 * MIUI notification from the broadcast's extras "title" and "content" and hands it to
 * onNotificationMessageClicked, which by default opens the app. */
package com.netease.inner.pushclient.miui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;

public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onNotificationMessageClicked(context,
                new MiPushMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
