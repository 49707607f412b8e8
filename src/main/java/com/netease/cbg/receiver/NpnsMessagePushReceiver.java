/*
 * Filters and displays pushes that arrive through the NPNS SDK receiver callbacks. Standard
 * notification pushes are dropped when the user has turned push off, when body.extra lacks
 * product, roleid or serverid, or when nobody is logged in; only the rest reach the base receiver.
 * User-defined messages are routed by extra.broadcast_type to one of five builders. Each builder
 * makes an Intent for its target, wraps it through buildNotification, and posts it under the
 * shared notificationId counter. Registration results are only printed.
 */
package com.netease.cbg.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.netease.cbg.AdvertiseGameDetailActivity;
import com.netease.cbg.activities.AdvertiseWebviewActivity;
import com.netease.cbg.LoadingActivity;
import com.netease.cbg.NotifyMessageActivity;
import com.netease.cbg.R;
import com.netease.cbg.common.LoginInformation;
import com.netease.npnssdk.interfaces.BaseReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class NpnsMessagePushReceiver extends BaseReceiver {
    /**
     * Static counter shared by every show method: each posts under the current value and then
     * increments it, so successive notifications get distinct ids and do not replace one another.
     * It starts again from 1 in a new process.
     */
    private static int notificationId = 1;

    @Override
    public void onPushNotificationReceived(Context context, int errorCode, String status) {
        // Checked before any parsing, so a disabled user setting drops the message at no cost.
        if (!isPushEnabled(context)) {
            return;
        }

        JSONObject extra;
        try {
            // The getJSONObject, getString and getInt calls throw JSONException when a key is
            // missing or has the wrong type. The three reads below keep no value; they only check
            // that product, roleid and serverid exist, and a missing one sends control to the
            // catch.
            extra = new JSONObject(status).getJSONObject("body").getJSONObject("extra");
            extra.getString("product");
            extra.getString("roleid");
            extra.getInt("serverid");

            // 只有登录用户才收推送消息
            if (!LoginInformation.checkIsLogin()) {
                return;
            }
        } catch (Exception e1) {
            // Any failure, including one from the login check, silently drops the push instead of
            // showing it.
            return;
        }

        // Reached only when the setting, the three required fields and the login check all pass;
        // the status is handed on unchanged.
        super.onPushNotificationReceived(context, errorCode, status);
    }

    @Override
    public void onUserDefinedMessageReceived(Context context, int errorCode, String status) {
        if (!isPushEnabled(context)) {
            return;
        }

        JSONObject extra;
        try {
            // Requires body and body.extra. title and content are read from body, not from extra.
            JSONObject data = new JSONObject(status);
            data = data.getJSONObject("body");
            extra = data.getJSONObject("extra");

            // broadcast_type is required, but url is optional and optString yields "" when it is
            // absent. For example, type 3 with a url opens that URL through ACTION_VIEW. Values
            // outside 1 to 5 fall through, and nothing is shown.
            int broadcastType = extra.getInt("broadcast_type");
            String title = data.getString("title");
            String content = data.getString("content");
            String url = extra.optString("url");
            if (broadcastType == 1) {
                showLauncherNotification(context, title, content);
            } else if (broadcastType == 2) {
                showAdvertiseWebviewNotification(context, title, content, url);
            } else if (broadcastType == 3) {
                showUrlNotification(context, title, content, url);
            } else if (broadcastType == 4) {
                showGameDetailNotification(context, title, content, url);
            } else if (broadcastType == 5) {
                showNotifyMessageNotification(context, title, content, extra);
            }
        } catch (JSONException e) {
            // A missing body, extra, broadcast_type, title or content drops the message without a
            // notification.
            return;
        }
    }

    @Override
    public void onRegistrationStateReceived(final Context context, int errorCode, String status) {
        // errorCode 表示注册是否成功
        if (errorCode == 0) {
            // 注册成功
            System.out.println("ping in onRegistrationStateReceived");
        } else {
            System.out.println("register to NPNs server failed!");
        }
    }

    private boolean isPushEnabled(Context context) {
        SharedPreferences userSharedPreferences = context.getSharedPreferences("com.netease.cbg.setting", Context.MODE_PRIVATE);
        // Defaults to true, so push stays enabled until the setting is explicitly stored as false.
        return userSharedPreferences.getBoolean("accept_message_push", true);
    }

    private void showLauncherNotification(Context context, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, LoadingActivity.class);
        // NEW_TASK is needed because the activity is started from a notification rather than from
        // an activity; RESET_TASK_IF_NEEDED brings an existing task of the app to the front
        // instead of stacking a new launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, buildNotification(context, title, content, intent));

        notificationId++;
    }

    private void showUrlNotification(Context context, String title, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL is opened by whichever installed app handles ACTION_VIEW for it.
        intent.setData(Uri.parse(url));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, buildNotification(context, title, content, intent));

        notificationId++;
    }

    private void showAdvertiseWebviewNotification(Context context, String title, String content, String url) {
        Intent intent = new Intent(context, AdvertiseWebviewActivity.class);
        // Each intent gets an action unique to the millisecond. PendingIntent matching compares
        // action and data but not extras, so with request code 0 and FLAG_UPDATE_CURRENT this
        // keeps each notification's extras from overwriting an earlier one's.
        intent.setAction(System.currentTimeMillis() + "");
        
        // setFlags replaces any existing flags; the addFlags calls that follow then combine with
        // NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);  
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); 
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
      
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        // Title and URL travel as extras under the keys "title" and "url".
        intent.putExtras(bundle);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, buildNotification(context, title, content, intent));

        notificationId++;
    }

    private void showGameDetailNotification(Context context, String title, String content, String url) {
        Intent intent = new Intent(context, AdvertiseGameDetailActivity.class);
        intent.setAction(System.currentTimeMillis() + "");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        // Unlike the web-view case, only the URL is passed, under "game_json_data_url"; the title
        // appears only in the notification itself.
        bundle.putString("game_json_data_url", url);
        intent.putExtras(bundle);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, buildNotification(context, title, content, intent));

        notificationId++;
    }

    private void showNotifyMessageNotification(final Context context, String title, String content, JSONObject extra) {
        Intent intent = new Intent(context, NotifyMessageActivity.class);
        intent.setAction(System.currentTimeMillis() + "");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        // optString with a null fallback stores null when product is absent, while a missing
        // detail becomes "".
        bundle.putString("product", extra.optString("product", null));
        bundle.putString("message_detail", extra.optString("detail"));
        intent.putExtras(bundle);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, buildNotification(context, title, content, intent));

        notificationId++;
    }

    private Notification buildNotification(Context context, String title, String content, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means an equal existing PendingIntent has its
        // extras updated; the unique actions set above keep separate messages apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setColor(0xffff00ff)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        return builder.build();
    }
}
