/*
 * Shows toasts through one shared Toast that each call reuses, so a new message replaces the text
 * of the current one instead of queueing behind it. Calls from other threads are first re-posted
 * to the UI handler. The centred variant builds its own Toast on every call.
 */
package com.netease.cbgbase.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.cbgbase.CbgBase;

public class ToastUtils {

    private static Toast toast;

    ToastUtils() {
    }

    public static void show(final Context context, final int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void show(final Context context, final String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void show(final Context context, final int resId, final int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(final Context context, final String text, final int duration) {
        // When HandlerUtil reports a non-UI thread, the same call is re-posted through the UI
        // handler and this invocation returns at once.
        if (!HandlerUtil.checkUiThread()) {
            HandlerUtil.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    show(context, text, duration);
                }
            });
            return;
        }

        try {
            if (toast == null) {
                Context c = context;
                if (c == null) {
                    c = CbgBase.getContext();
                }
                // The shared Toast is built on the application context, falling back to
                // CbgBase.getContext() when the given context is null.
                toast = Toast.makeText(c.getApplicationContext(), "", duration);
            }

            toast.setDuration(duration);
            toast.setText(text);
            toast.show();
        } catch (Exception e) {
            // Clearing the shared Toast after any failure makes the next call create a fresh one.
            toast = null;
        }
    }

    public static void showToastCenter(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
