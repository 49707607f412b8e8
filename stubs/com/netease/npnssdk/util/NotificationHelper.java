/* Stand-in for the closed push SDK com.netease.npnssdk: shows a push message as a notification that
 * opens the app. The payload is JSON with "body": {"title", "content"}; other text is shown as it is. */
package com.netease.npnssdk.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

public class NotificationHelper {
    public static void showNotification(Context context, int msgId, String payload) {
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        String content = payload;
        try {
            JSONObject body = new JSONObject(payload).getJSONObject("body");
            title = body.optString("title", title);
            content = body.optString("content", payload);
        } catch (Exception e) {
            // Not JSON of that shape: the payload is shown as it is.
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, msgId, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(msgId, builder.build());
    }
}
