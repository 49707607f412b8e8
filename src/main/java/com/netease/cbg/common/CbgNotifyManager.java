/*
 * Turns push payloads into system notifications and handles taps on pushes that the MIUI system
 * displayed. notifyMsg parses the params JSON and routes on its "type": broadcasts go to
 * notifyBroadcastMsg, user messages to notifyUserMsg, and any other type or unparsable JSON still
 * posts a plain notification that opens LoadingActivity. Broadcasts switch on "broadcast_type" to
 * pick a target: the start screen, an in-app web page, the system browser, a game detail page or a
 * message page. Each target becomes a PendingIntent for postNotification, which shares the static
 * notifyId counter with showIntentNotification; clickMiuiBroadcastMsg starts the same targets
 * directly instead of posting.
 */
package com.netease.cbg.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.netease.cbg.R;
import com.netease.cbg.activities.AdvertiseWebviewActivity;
import com.netease.cbg.activities.CbgAdvertiseGameDetailActivity;
import com.netease.cbg.LoadingActivity;
import com.netease.cbg.activities.NotifyMessageActivity;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.setting.ClientSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class CbgNotifyManager {
    /**
     * Also the type assumed when params has no usable "type" value.
     */
    public static final int MSG_TYPE_BROADCAST = 1;
    public static final int MSG_TYPE_USER = 2;
    /**
     * Notification id counter starting at 1; postNotification posts with the current value and
     * then increments it, and showIntentNotification reads it first as its request code.
     */
    private static int notifyId = 1;
    /**
     * When set and ThunderUtil.canDrop agrees, every method here hands its call to
     * ThunderUtil.drop or dropVoid and skips its body; all pass a null receiver and true because
     * they are static.
     */
    public static Thunder thunder;
    /**
     * 接收到推送消息时调用
     */
    public static void notifyMsg(Context context, String title, String content, String params) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, String.class, String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{context, title, content, params}, argTypes, null, thunder, true, 933)) {
                ThunderUtil.dropVoid(new Object[]{context, title, content, params}, argTypes, null, thunder, true, 933);
                return;
            }
        }
        JSONObject jsonObject;
        try {
            // Throws JSONException for text that is not a JSON object, which the catch below turns
            // into a plain notification.
            jsonObject = new JSONObject(params);
            // optInt falls back to MSG_TYPE_BROADCAST when "type" is missing or not a number: {}
            // goes to notifyBroadcastMsg, {"type":2} to notifyUserMsg and {"type":7} to the
            // launcher notification.
            int type = jsonObject.optInt("type", MSG_TYPE_BROADCAST);
            if (type == MSG_TYPE_BROADCAST) {
                notifyBroadcastMsg(context, title, content, jsonObject);
            } else if (type == MSG_TYPE_USER) {
                notifyUserMsg(context, title, content, jsonObject);
            } else {
                // Unknown types still show the message, opening the app's start screen.
                showLauncherNotification(context, title, content);
            }
        } catch (JSONException e) {
            // Malformed params do not drop the message; it is shown with the launcher target.
            showLauncherNotification(context, title, content);
        }
    }

    /**
     * 收到的是用户消息推送
     */
    public static void notifyUserMsg(Context context, String title, String content,
                                     JSONObject jsonObject) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, String.class, String.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{context, title, content, jsonObject}, argTypes, null, thunder, true, 934)) {
                ThunderUtil.dropVoid(new Object[]{context, title, content, jsonObject}, argTypes, null, thunder, true, 934);
                return;
            }
        }
        // User messages are shown only while logged in; otherwise the push is dropped with no
        // notification.
        if (LoginInformation.getInstance().checkIsLogin()) {
            showLauncherNotification(context, title, content);
        }
    }


    /**
     * 当点击Miui系统 提示的用户消息
     */
    public static void clickMiuiUserMsg(Context context, JSONObject jsonObject) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{context, jsonObject}, argTypes, null, thunder, true, 935)) {
                ThunderUtil.dropVoid(new Object[]{context, jsonObject}, argTypes, null, thunder, true, 935);
                return;
            }
        }
        if (!LoginInformation.getInstance().checkIsLogin()) {
        }
    }

    /**
     * 收到的是广播消息推送
     */
    public static void notifyBroadcastMsg(Context context, String title, String content,
                                          JSONObject jsonObject) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, String.class, String.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{context, title, content, jsonObject}, argTypes, null, thunder, true, 936)) {
                ThunderUtil.dropVoid(new Object[]{context, title, content, jsonObject}, argTypes, null, thunder, true, 936);
                return;
            }
        }
        // Defaults to 1 when "broadcast_type" is missing; any value outside 1 to 5 matches no
        // branch and posts nothing, so 6 is ignored.
        int targetType = jsonObject.optInt("broadcast_type", 1);
        if (targetType == 1) {
            showLauncherNotification(context, title, content);
        } else if (targetType == 2) {

            // Target 2 opens an in-app web page; showIntentNotification puts LoadingActivity
            // beneath it.
            Intent intent = new Intent(context, AdvertiseWebviewActivity.class);
            intent.putExtra("title", title);
            // optString returns an empty string when "url" is absent, so this extra is never null.
            intent.putExtra("url", jsonObject.optString("url"));
            showIntentNotification(context, title, content, intent);
        } else if (targetType == 3) {
            // Target 3 opens the url outside the app, with no LoadingActivity behind it.
            showUrlNotification(context, title, content, jsonObject.optString("url"));
        } else if (targetType == 4) {
            // Target 4 passes the url to the game detail page as its data address.
            Intent intent = new Intent(context, CbgAdvertiseGameDetailActivity.class);
            intent.putExtra("game_json_data_url", jsonObject
                    .optString("url"));
            showIntentNotification(context, title, content, intent);
        } else if (targetType == 5) {
            // Target 5 opens a message page with title, content, product and detail in one bundle.
            Intent intent = new Intent(context, NotifyMessageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("content", content);
            // The explicit null fallback keeps product null when absent, where the other keys read
            // an empty string.
            bundle.putString("product", jsonObject.optString("product", null));
            bundle.putString("message_detail",
                    jsonObject.optString("detail"));
            intent.putExtras(bundle);
            showIntentNotification(context, title, content, intent);
        }
    }

    /**
     * 当点击Miui系统 提示的广播消息
     */
    public static void clickMiuiBroadcastMsg(Context context, String title,
                                             JSONObject jsonObject) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, String.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{context, title, jsonObject}, argTypes, null, thunder, true, 937)) {
                ThunderUtil.dropVoid(new Object[]{context, title, jsonObject}, argTypes, null, thunder, true, 937);
                return;
            }
        }
        // Mirrors notifyBroadcastMsg with the same defaults and targets, but starts activities at
        // once instead of posting a notification; values outside 1 to 5 do nothing.
        int targetType = jsonObject.optInt("broadcast_type", 1);
        if (targetType == 1) {
            launchApp(context);
        } else if (targetType == 2) {
            Intent intent = new Intent(context, AdvertiseWebviewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", jsonObject.optString("url"));
            launchAppWithIntent(context, intent);
        } else if (targetType == 3) {
            openUrl(context, jsonObject.optString("url"));
        } else if (targetType == 4) {
            Intent intent = new Intent(context, CbgAdvertiseGameDetailActivity.class);
            intent.putExtra("game_json_data_url", jsonObject
                    .optString("url"));
            launchAppWithIntent(context, intent);
        } else if (targetType == 5) {
            // No content parameter reaches this method, so unlike the posted notification the
            // bundle carries only title, product and detail.
            Intent intent = new Intent(context, NotifyMessageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("product", jsonObject.optString("product", null));
            bundle.putString("message_detail",
                    jsonObject.optString("detail"));
            intent.putExtras(bundle);
            launchAppWithIntent(context, intent);
        }
    }

    /**
     * 显示经启动页打开指定页面的通知栏
     */
    private static void showIntentNotification(Context context, String title, String content, Intent badgeIntent) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, String.class, String.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{context, title, content, badgeIntent}, argTypes, null, thunder, true, 938)) {
                ThunderUtil.dropVoid(new Object[]{context, title, content, badgeIntent}, argTypes, null, thunder, true, 938);
                return;
            }
        }
        // CLEAR_TOP finishes any activities above an existing instance of the target in its task,
        // so the target is not stacked twice.
        badgeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_CLEAR_TOP);
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, LoadingActivity
                .class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Order matters: getActivities shows the last intent on top and keeps earlier ones as its
        // back stack, so pressing back from the target lands on LoadingActivity.
        Intent[] intents = new Intent[]{launchIntent, badgeIntent};

        // The request code is the id of the notification about to be posted, so each notification
        // keeps its own PendingIntent and its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, notifyId, intents,
                PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(context, title, content, pendingIntent);
    }

    /**
     * 显示默认从启动页面启动的通知栏
     */
    private static void showLauncherNotification(Context context, String title, String content) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{context, title, content}, argTypes, null, thunder, true, 939)) {
                ThunderUtil.dropVoid(new Object[]{context, title, content}, argTypes, null, thunder, true, 939);
                return;
            }
        }
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, LoadingActivity
                .class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Every launcher notification uses request code 0 with the same extra-free intent, so they
        // all resolve to one shared PendingIntent and FLAG_UPDATE_CURRENT has no extras to
        // replace.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(context, title, content, pendingIntent);
    }

    /**
     * 显示用系统浏览器打开url的通知栏
     */
    private static void showUrlNotification(Context context, String title, String content,
                                            String url) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, String.class, String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{context, title, content, url}, argTypes, null, thunder, true, 940)) {
                ThunderUtil.dropVoid(new Object[]{context, title, content, url}, argTypes, null, thunder, true, 940);
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Request code 0 is shared here too, but PendingIntent matching compares the intent's
        // data, so each distinct url gets its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(context, title, content, pendingIntent);
    }

    /**
     * 显示通知栏
     */
    private static void postNotification(Context context, String title, String content,
                                         PendingIntent pendingIntent) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, String.class, String.class, PendingIntent.class};
            if (ThunderUtil.canDrop(new Object[]{context, title, content, pendingIntent}, argTypes, null, thunder, true, 941)) {
                ThunderUtil.dropVoid(new Object[]{context, title, content, pendingIntent}, argTypes, null, thunder, true, 941);
                return;
            }
        }
        // setAutoCancel removes the notification when it is tapped; sound and lights follow the
        // system defaults.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.app_icon).setContentTitle(title).setContentText(content)
                .setColor(Color.MAGENTA)    //set accent color.
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true).setContentIntent(pendingIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify
                (notifyId, builder.build());
        // Incremented after notify so the next post gets a new id and appears beside this one
        // instead of replacing it; past Integer.MAX_VALUE it wraps to negative ids.
        notifyId++;
    }

    /**
     * 启动主屏
     */
    private static void launchApp(Context context) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, argTypes, null, thunder, true, 942)) {
                ThunderUtil.dropVoid(new Object[]{context}, argTypes, null, thunder, true, 942);
                return;
            }
        }
        // Same launcher intent as the notification paths; NEW_TASK is needed because context need
        // not be an Activity.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, LoadingActivity
                .class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(launchIntent);
    }


    private static void launchAppWithIntent(Context context, Intent intent) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{context, intent}, argTypes, null, thunder, true, 943)) {
                ThunderUtil.dropVoid(new Object[]{context, intent}, argTypes, null, thunder, true, 943);
                return;
            }
        }
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, LoadingActivity
                .class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // startActivities puts the last intent on top, so LoadingActivity sits behind the target
        // in the back stack.
        Intent[] intents = new Intent[]{launchIntent, intent};
        context.startActivities(intents);
    }

    /**
     * 用系统浏览器打开url
     */
    private static void openUrl(Context context, String url) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{context, url}, argTypes, null, thunder, true, 944)) {
                ThunderUtil.dropVoid(new Object[]{context, url}, argTypes, null, thunder, true, 944);
                return;
            }
        }
        // If no installed app can view this Uri, startActivity throws ActivityNotFoundException,
        // which nothing here catches.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Needed to start an activity from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isMsgPushOpen() {
        // Unlike dropVoid, drop supplies the return value, which is cast to Boolean and unboxed.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 945)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, null, thunder, true, 945);
        }
        // Reads mAcceptMessagePush from the ClientSetting singleton; notifyMsg and the other
        // methods here do not consult it themselves.
        return ClientSetting.getInstance().mAcceptMessagePush.isTrue();
    }

}
