/*
 * Handles taps on notifications that arrive through the MiPush channel. The message content is
 * parsed as JSON, and its "type" field picks a CbgNotifyManager handler, with the base receiver as
 * the fallback. A static thunder hook is checked first and can take over the whole call.
 */
package com.netease.cbg.receiver;

import android.content.Context;
import android.util.Log;

import com.netease.cbg.common.CbgNotifyManager;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.inner.pushclient.miui.MessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NgPushMiuiReceiver extends MessageReceiver {
    public static  Thunder thunder;

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, MiPushMessage.class};
            // When thunder is set and canDrop accepts these arguments for this method id, dropVoid
            // runs in place of the body and the method returns early. Both calls must pass the
            // same arguments, types and id.
            if (ThunderUtil.canDrop(new Object[]{context, message}, argTypes, this, thunder, false, 1934)) {
                ThunderUtil.dropVoid(new Object[]{context, message}, argTypes, this, thunder, false, 1934);
                return;
            }
        }
        Log.d("ngpush_dev", "miui has message");
        final String title = message.getTitle();
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            // A missing "type" counts as 1, so content like {"a":1} goes to the broadcast handler.
            // Any value other than 1 or 2 falls through to the superclass.
            int type = jsonObject.optInt("type", 1);
            if(type == 1) {
                CbgNotifyManager.clickMiuiBroadcastMsg(context, title, jsonObject);
            } else if(type == 2) {
                CbgNotifyManager.clickMiuiUserMsg(context, jsonObject);
            } else {
                super.onNotificationMessageClicked(context, message);
            }
        } catch (JSONException e) {
            // Content that is not valid JSON also gets the superclass handling.
            super.onNotificationMessageClicked(context, message);
        }
        return;
    }
}
