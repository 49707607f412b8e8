/*
 * Turns action names into an IntentFilter and registers receivers on the app's
 * LocalBroadcastManager, so they get only broadcasts sent through that manager.
 */
package com.netease.cbgbase.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The in-process broadcast helpers of com.netease.cbg.util.BroadcastUtil, plus registration with a
 * whole IntentFilter.
 */
public class BroadcastUtil extends com.netease.cbg.util.BroadcastUtil {

    /**
     * Each action name given is added to one filter, in argument order.
     */
    public static IntentFilter createActionFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * The manager is a per-process instance taken from the context; the receiver stays registered
     * until it is unregistered there.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }
}
