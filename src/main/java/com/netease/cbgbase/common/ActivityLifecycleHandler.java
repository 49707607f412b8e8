/*
 * Serves one shared instance, which the Singleton holder builds through init. The handler sees
 * activities only once it is registered as the application's lifecycle callbacks, and
 * getCurrentActivity reads what onActivityResumed stored.
 */
package com.netease.cbgbase.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.cbgbase.utils.Singleton;

import java.lang.ref.WeakReference;

/**
 * Keeps the last resumed activity, weakly; it is cleared when that activity is destroyed.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * init only delegates to createInstance; with the constructor private, this holder is the way
     * to get an instance.
     */
    private static Singleton<ActivityLifecycleHandler> instance = new Singleton<ActivityLifecycleHandler>() {
        @Override
        protected ActivityLifecycleHandler init() {
            return createInstance();
        }

        protected ActivityLifecycleHandler createInstance() {
            return new ActivityLifecycleHandler();
        }
    };

    /**
     * The reference is weak, so the handler does not keep an activity alive; get() can turn null
     * once the activity is collected.
     */
    private WeakReference<Activity> mCurrentActivityRef;

    public static ActivityLifecycleHandler getInstance() {
        return instance.get();
    }

    private ActivityLifecycleHandler() {
    }

    /**
     * Null before the first resume and after the current activity is destroyed.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivityRef == null ? null : mCurrentActivityRef.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume replaces the reference, so returning to an earlier activity makes it current
        // again.
        mCurrentActivityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The check compares identity, so destroying a background activity leaves the current one
        // in place.
        if (getCurrentActivity() == activity) {
            mCurrentActivityRef = null;
        }
    }
}
