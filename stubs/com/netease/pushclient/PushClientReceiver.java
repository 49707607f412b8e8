/* Stand-in for the closed push SDK com.netease.pushclient: a receiver that reads a delivered message
 * from the broadcast's extras (title, msg, ext, ...) and hands it to onReceiveNotifyMessage, which
 * by default shows it as a notification. */
package com.netease.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.AppInfo;
import com.netease.push.utils.Notifier;
import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.NotifyMessageImpl;

public class PushClientReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyMessageImpl message = NotifyMessageImpl.getFrom(intent);
        if (message != null) {
            onReceiveNotifyMessage(context, new NotifyMessage(message));
        }
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        AppInfo appInfo = new AppInfo();
        appInfo.mPackageName = context.getPackageName();
        new Notifier(context).notify(notifyMessage, appInfo);
    }
}
