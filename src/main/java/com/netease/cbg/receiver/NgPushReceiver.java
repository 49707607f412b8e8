/*
 * Receives push notify messages for the app. When the configured push service for this package is
 * "miui", the base receiver handles the message. Otherwise the title, body and extra data go to
 * CbgNotifyManager for display. The static thunder hook is checked first and can replace the whole
 * call.
 */
package com.netease.cbg.receiver;

import android.content.Context;
import android.util.Log;

import com.netease.cbg.common.CbgNotifyManager;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushSetting;
import com.netease.pushclient.PushClientReceiver;

public class NgPushReceiver extends PushClientReceiver {

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{context, notifyMessage}, new Class[]{Context.class, NotifyMessage.class}, this, thunder, false, 1935)) {
                ThunderUtil.dropVoid(new Object[]{context, notifyMessage}, new Class[]{Context.class, NotifyMessage.class}, this, thunder, false, 1935);
                return;
            }
        }
        Log.d("ngpush_dev", "has message");
        // Calling equals on the constant means a null service type cannot throw; null simply takes
        // the else branch.
        if("miui".equals(PushSetting.getServiceType(context, context.getPackageName()))){
            super.onReceiveNotifyMessage(context, notifyMessage);
        } else {
            CbgNotifyManager.notifyMsg(context, notifyMessage.getTitle(), notifyMessage.getMsg(), notifyMessage.getExt());
        }
    }

    public static  Thunder thunder;
}
