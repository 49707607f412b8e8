/*
 * Wraps AlarmManager so that subclasses supply the PendingIntents and callers can request exact
 * alarms across platform branches. setExact picks one of three paths: the isMIUIv5 path, plain set
 * before KitKat, or setExact from KitKat on. On the isMIUIv5 path, a wakeup alarm also gets a
 * scheduler alarm five minutes earlier that carries the original type and trigger time as extras.
 * onMIUIAlarmSchedule reads those extras back from such an intent and re-arms the alarm at the
 * original time. cancel(Intent) clears both the main alarm and the scheduler alarm built from the
 * same intent.
 */
package com.netease.ps.widget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

abstract public class AlarmManagerWrapper {
    /**
     * Five minutes in milliseconds (300000); the scheduler alarm is set this far ahead of the
     * trigger time.
     */
    private static final long MIUI_WAKEUP_ALARM_ALIGN_INTERVAL = 5 * 60 * 1000;

    /**
     * The extra keys are prefixed with the class name so they do not clash with the caller's own
     * extras.
     */
    private static final String INTENT_EXTRA_ORIGINAL_TYPE = AlarmManagerWrapper.class.getName() + ".INTENT_EXTRA_ORIGINAL_TYPE";
    private static final String INTENT_EXTRA_ORIGINAL_TRIGGER_TIME_MILLIS = AlarmManagerWrapper.class.getName() + ".INTENT_EXTRA_ORIGINAL_TRIGGER_TIME_MILLIS";

    protected Context mContext;

    private AlarmManager mAlarmManager;

    public AlarmManagerWrapper(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mContext = context;
    }

    public void set(int type, long triggerAtMillis, PendingIntent operation) {
        mAlarmManager.set(type, triggerAtMillis, operation);
    }

    /**
     * Subclasses map an intent to the PendingIntent for the real alarm; cancel(Intent) can only
     * cancel an alarm if the same intent yields a matching PendingIntent.
     */
    protected abstract PendingIntent getPendingIntent(Intent intent);

    /**
     * PendingIntent for the non-wakeup alarm that scheduleMIUIAlarmInDeadZone sets at the trigger
     * time.
     */
    protected abstract PendingIntent getPendingInexactIntent(Intent intent);

    /**
     * PendingIntent for the early scheduler alarm, built from an intent that carries the original
     * type and trigger time extras.
     */
    protected abstract PendingIntent getPendingSchedulerIntent(Intent intent);

    public void setExact(int type, long triggerAtMillis, Intent intent) {
        if (SystemPropertyReader.isMIUIv5()) {
            setExactMIUIv5(type, triggerAtMillis, intent);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mAlarmManager.set(type, triggerAtMillis, getPendingIntent(intent));
        } else {
            setExactKitkat(type, triggerAtMillis, getPendingIntent(intent));
        }
    }

    private void setExactMIUIv5(int type, long triggerAtMillis, Intent intent) {
        // Only RTC_WAKEUP and ELAPSED_REALTIME_WAKEUP alarms get a scheduler alarm ahead of the trigger time.
        if (type == AlarmManager.RTC_WAKEUP || type == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
            // Example: an RTC_WAKEUP alarm at T gets its scheduler alarm at T - 300000 ms; if that
            // moment has already passed on the alarm's clock, the dead-zone path is taken instead.
            long preScheduleTime = triggerAtMillis - MIUI_WAKEUP_ALARM_ALIGN_INTERVAL;
            if ((type == AlarmManager.RTC_WAKEUP && preScheduleTime < System.currentTimeMillis())
                    || (type == AlarmManager.ELAPSED_REALTIME_WAKEUP && preScheduleTime < SystemClock.elapsedRealtime())) {
                // too close to the trigger time for a scheduler alarm
                scheduleMIUIAlarmInDeadZone(type, triggerAtMillis, intent);
            } else {
                // The extras are added to the intent before the scheduler PendingIntent is built
                // from it.
                intent.putExtra(INTENT_EXTRA_ORIGINAL_TRIGGER_TIME_MILLIS, triggerAtMillis);
                intent.putExtra(INTENT_EXTRA_ORIGINAL_TYPE, type);
                mAlarmManager.set(type, preScheduleTime, getPendingSchedulerIntent(intent));
                mAlarmManager.set(type, triggerAtMillis, getPendingIntent(intent));
            }
        } else {
            // Non-wakeup types get a single plain alarm.
            mAlarmManager.set(type, triggerAtMillis, getPendingIntent(intent));
        }
    }

    private void scheduleMIUIAlarmInDeadZone(int type, long triggerAtMillis, Intent intent) {
        // Picks the matching non-wakeup clock for the wakeup type: RTC for RTC_WAKEUP, otherwise
        // ELAPSED_REALTIME.
        int preType = type == AlarmManager.RTC_WAKEUP ? AlarmManager.RTC : AlarmManager.ELAPSED_REALTIME;
        mAlarmManager.set(preType, triggerAtMillis, getPendingInexactIntent(intent)); // non-wakeup alarm at the trigger time
        mAlarmManager.set(type, triggerAtMillis, getPendingIntent(intent)); // the actual alarm
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setExactKitkat(int type, long triggerAtMillis, PendingIntent operation) {
        mAlarmManager.setExact(type, triggerAtMillis, operation);
    }

    public void cancel(PendingIntent operation) {
        mAlarmManager.cancel(operation);
    }

    public void cancel(Intent intent) {
        mAlarmManager.cancel(getPendingIntent(intent));
        mAlarmManager.cancel(getPendingSchedulerIntent(intent));  // in case there is a scheduler alarm too
    }

    public void onMIUIAlarmSchedule(Intent intent) {
        // Missing extras read as 0 and -1, which skips rescheduling, so an intent without them
        // does nothing.
        long triggerAtMillis = intent.getLongExtra(INTENT_EXTRA_ORIGINAL_TRIGGER_TIME_MILLIS, 0);
        int type = intent.getIntExtra(INTENT_EXTRA_ORIGINAL_TYPE, -1);
        if (triggerAtMillis != 0 && type != -1) {
            // The scheduler alarm fired; schedule the alarms for the original trigger time.
            scheduleMIUIAlarmInDeadZone(type, triggerAtMillis, intent);
        }
    }
}
