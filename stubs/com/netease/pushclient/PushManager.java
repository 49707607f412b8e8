/* Stand-in for the closed push SDK com.netease.pushclient: gives this device a push id (kept in the
 * app's preferences), reports init through the callback, later on the main thread, and hands out the
 * id once the service is started. No server is reached; messages come in as broadcasts to the app's
 * PushClientReceiver. */
package com.netease.pushclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {
    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String reason);
    }

    private static String devId;
    private static boolean serviceStarted;

    public static void init(Context context, final PushManagerCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences("ngpush", Context.MODE_PRIVATE);
        devId = preferences.getString("dev_id", null);
        if (devId == null) {
            devId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("dev_id", devId).apply();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitSuccess();
            }
        });
    }

    /**
     * @throws IllegalStateException before init
     */
    public static void startService() {
        if (devId == null) {
            throw new IllegalStateException("PushManager.init has not been called");
        }
        serviceStarted = true;
    }

    /**
     * The device's push id, or "" until the service is started.
     */
    public static String getDevId() {
        return serviceStarted ? devId : "";
    }
}
