/*
 * Posts an Android notification for a push message: it builds the target app's launch intent with
 * the message fields as extras, wraps it in a PendingIntent, and shows a big-text notification.
 * The same id serves as the PendingIntent request code and the notification id. Sound and
 * vibration come from the app's settings. A null message or app info, or a package with no launch
 * intent, returns without posting.
 */
package com.netease.push.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class Notifier {
    private Context context;
    private NotificationManager notificationManager;
    private static final String logTag = "NGPush_" + Notifier.class.getSimpleName();

    public Notifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notify(NotifyMessageImpl notifyMessage, AppInfo appInfo) {
        PushLog.i(logTag, "notify");
        PushLog.d(logTag, "notifyMessage:" + notifyMessage);
        PushLog.d(logTag, "appInfo:" + appInfo);

        if (notifyMessage == null || appInfo == null) {
            return;
        }

        int notifyID = notifyMessage.getNotifyid();
        PushLog.d(logTag, "notifyid1:" + notifyID);
        // Ids of zero or below are replaced by a value from the static generator seeded at class
        // load.
        if (notifyID <= 0) {
            notifyID = random.nextInt();
        }
        PushLog.d(logTag, "notifyid2:" + notifyID);

        Intent startActivityIntent = context.getPackageManager().getLaunchIntentForPackage(appInfo.mPackageName);
        if (startActivityIntent == null) {
            PushLog.i(logTag, "no launch intent for package:" + appInfo.mPackageName);
            return;
        }
        // If the launch activity is already running, activities above it are cleared and it
        // receives the intent rather than a new copy stacking up.
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivityIntent.putExtra("title", notifyMessage.getTitle());
        startActivityIntent.putExtra("msg", notifyMessage.getMsg());
        startActivityIntent.putExtra("ext", notifyMessage.getExt());
        startActivityIntent.putExtra("notify_id", notifyID);
        startActivityIntent.putExtra("reqid", notifyMessage.getReqid());
        startActivityIntent.putExtra("service_type", notifyMessage.getServiceType());

        // Using notifyID as the request code keeps PendingIntents for different ids apart, while
        // FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyID, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Without a positive resource id from the message, the host context's application icon is
        // used.
        if (notifyMessage.getIcon() > 0) {
            builder.setSmallIcon(notifyMessage.getIcon());
        } else {
            builder.setSmallIcon(context.getApplicationInfo().icon);
        }

        builder.setGroup("group_key_ngpush");
        builder.setContentTitle(notifyMessage.getTitle());
        builder.setContentText(notifyMessage.getMsg());
        // Example: sound enabled and vibrate disabled gives DEFAULT_SOUND | 0, so only sound
        // plays.
        builder.setDefaults((appInfo.mbEnableSound ? Notification.DEFAULT_SOUND : 0) | (appInfo.mbEnableVibrate ? Notification.DEFAULT_VIBRATE : 0));
        builder.setAutoCancel(true);
        builder.setTicker(notifyMessage.getMsg());

        NotificationCompat.Style notificationStyle = new NotificationCompat.BigTextStyle().bigText(notifyMessage.getMsg());
        builder.setStyle(notificationStyle);

        builder.setContentIntent(contentIntent);
        // Posting under an id already shown replaces that notification instead of adding another.
        notificationManager.notify(notifyID, builder.build());
        PushLog.d(logTag, "notificationManager.notify finish");
    }

    private static final Random random = new Random(System.currentTimeMillis());

}
