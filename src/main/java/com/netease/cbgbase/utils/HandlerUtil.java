/*
 * Hands out one shared Handler bound to the main Looper and held by a Singleton, and tests whether
 * the caller is on the main thread.
 */
package com.netease.cbgbase.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    private static Singleton<Handler> uiHandler = new Singleton<Handler>() {

        @Override
        protected Handler init() {
            return createUiHandler();
        }

        protected Handler createUiHandler() {
            return new Handler(Looper.getMainLooper());
        }

    };

    public static Handler getUIHandler() {
        return uiHandler.get();
    }

    public static boolean checkUiThread() {
        // A thread with no Looper gets null here, so the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
