/*
 * Starts the push client and exposes its device id. startService initialises PushManager with the
 * application context and a shared callback. The push service is started only when that callback
 * reports a successful init, and an init failure is logged with its message. Exceptions from init
 * or from the service start are printed and uploaded through CrashHandler instead of being thrown
 * to the caller. As elsewhere, each method returns ThunderUtil.drop's result when thunder is set
 * and canDrop accepts.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.util.Log;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.common.LogHelper;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.pushclient.PushManager;

public class NgpushHelper {
    public static Thunder thunder;

    /**
     * A single static callback is shared by every call to startService.
     */
    private static PushManager.PushManagerCallback pushCallback = new PushManager.PushManagerCallback() {
        public static Thunder thunder;

        @Override
        public void onInitSuccess() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1076)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1076);
                return;
            }
            try {
                PushManager.startService();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure to start the service is reported but not rethrown, so the init
                // callback still returns normally.
                CrashHandler.uploadCatchedException(e);
            }
        }

        @Override
        public void onInitFailed(String s) {
            if (thunder != null) {
                Class[] cs = {String.class};
                if (ThunderUtil.canDrop(new Object[]{s}, cs, this, thunder, false, 1077)) {
                    ThunderUtil.dropVoid(new Object[]{s}, cs, this, thunder, false, 1077);
                    return;
                }
            }
            LogHelper.d("ngpush_devid", "onInitFailed:" + s);
        }
    };

    public static String getDeviceToken(Context context) {
        if (thunder != null) {
            Class[] cs = {Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, cs, null, thunder, true, 1078)) {
                return (String) ThunderUtil.drop(new Object[]{context}, cs, null, thunder, true, 1078);
            }
        }
        // The context is not used here except in the intercepted call; the id comes straight from
        // PushManager.
        return PushManager.getDevId();
    }

    public static void startService(Context context) {
        if (thunder != null) {
            Class[] cs = {Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, cs, null, thunder, true, 1079)) {
                ThunderUtil.dropVoid(new Object[]{context}, cs, null, thunder, true, 1079);
                return;
            }
        }
        try {
            // Uses the application context rather than the one passed in. A null context makes
            // getApplicationContext throw, and the catch below handles that.
            PushManager.init(context.getApplicationContext(), pushCallback);
        } catch (Exception e) {
            e.printStackTrace();
            CrashHandler.uploadCatchedException(e);
        }
        // Logs whatever getDevId returns right after init. The "start:" and ":end" markers make an
        // empty id visible in the log.
        Log.d("ngpush_devid", "start:" + PushManager.getDevId() + ":end");
    }
}
