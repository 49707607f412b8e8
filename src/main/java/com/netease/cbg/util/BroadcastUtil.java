/*
 * Routes app-internal broadcasts through LocalBroadcastManager: sending an intent, registering one
 * receiver for one or several actions, and unregistering it. When the static thunder field is set,
 * each method first passes its arguments, their types and its own number to ThunderUtil. If
 * canDrop accepts them, dropVoid runs and the local body is skipped.
 */
package com.netease.cbg.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class BroadcastUtil {
    public static void sendBroadcast(Context context, Intent intent) {
        if (thunder != null) {
            Class[] classes = {Context.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{context, intent}, classes, null, thunder, true, 1960)) {
                ThunderUtil.dropVoid(new Object[]{context, intent}, classes, null, thunder, true, 1960);
                return;
            }
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A null or empty action array returns without registering anything. Otherwise the receiver is
     * registered once per action string, each time with its own single-action IntentFilter, so it
     * holds one registration per entry.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... action) {
        if (thunder != null) {
            Class[] classes = {Context.class, BroadcastReceiver.class, String[].class};
            if (ThunderUtil.canDrop(new Object[]{context, receiver, action}, classes, null, thunder, true, 1961)) {
                ThunderUtil.dropVoid(new Object[]{context, receiver, action}, classes, null, thunder, true, 1961);
                return;
            }
        }

        if (action == null || action.length <= 0) {
            return;
        }
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        for (String s : action) {
            instance.registerReceiver(receiver, new IntentFilter(s));
        }
    }

    /**
     * Java picks this overload for a single String argument, so the null and empty guard of the
     * varargs form does not run here.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        if (thunder != null) {
            Class[] classes = {Context.class, BroadcastReceiver.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{context, receiver, action}, classes, null, thunder, true, 1962)) {
                ThunderUtil.dropVoid(new Object[]{context, receiver, action}, classes, null, thunder, true, 1962);
                return;
            }
        }

        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        instance.registerReceiver(receiver, new IntentFilter(action));
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (thunder != null) {
            Class[] classes = {Context.class, BroadcastReceiver.class};
            if (ThunderUtil.canDrop(new Object[]{context, receiver}, classes, null, thunder, true, 1963)) {
                ThunderUtil.dropVoid(new Object[]{context, receiver}, classes, null, thunder, true, 1963);
                return;
            }
        }

        // LocalBroadcastManager removes every filter registered for this receiver, so one call
        // undoes all registrations made by either registerReceiver overload.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Shared by all four methods; while it is null they go straight to LocalBroadcastManager.
     */
    public static Thunder thunder;

}
