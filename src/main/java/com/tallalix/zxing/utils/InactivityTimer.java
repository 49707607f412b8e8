/*
 * Keeps at most one pending finishTask on the main looper. onActivity removes it and, while on
 * battery, posts it again, so each call restarts the countdown. onResume registers the battery
 * receiver and restarts the countdown, and onPause cancels it and unregisters. The receiver
 * updates onBattery, cancelling on plug-in and restarting on unplug. shutdown only cancels and
 * leaves the receiver registered.
 */
package com.tallalix.zxing.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Finishes the scan screen after five minutes without a decode while it runs on battery, so the
 * camera does not drain it.
 */
public final class InactivityTimer {
    private static final String TAG = InactivityTimer.class.getSimpleName();
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    /**
     * Posting to the main looper makes finish run on the UI thread, whichever thread calls
     * onActivity.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver powerStatusReceiver = new PowerStatusReceiver();
    private boolean registered = false;
    /**
     * Battery is assumed until a broadcast says otherwise.
     */
    private boolean onBattery = true;

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Finishing activity due to inactivity");
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public synchronized void onActivity() {
        cancel();
        // When plugged in, nothing is posted, so the screen stays open.
        if (onBattery) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    public synchronized void onPause() {
        cancel();
        // The flag keeps unregisterReceiver from running twice or without a registration.
        if (registered) {
            activity.unregisterReceiver(powerStatusReceiver);
            registered = false;
        }
    }

    public synchronized void onResume() {
        if (!registered) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // power state at once.
            activity.registerReceiver(powerStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registered = true;
        }
        onActivity();
    }

    public void shutdown() {
        cancel();
    }

    private synchronized void cancel() {
        handler.removeCallbacks(finishTask);
    }

    private final class PowerStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 0 indicates that we're on battery
                boolean battery = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                // This locks the outer instance, the same lock the synchronized methods hold.
                synchronized (InactivityTimer.this) {
                    onBattery = battery;
                }
                if (battery) {
                    onActivity();
                } else {
                    cancel();
                }
            }
        }
    }
}
