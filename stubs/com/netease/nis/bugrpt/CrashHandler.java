/* Stand-in for the closed crash-report SDK com.netease.nis.bugrpt: writes each reported exception,
 * and each uncaught one once init has run, to the Android log with the user id, parameters, scene,
 * track log and latest breadcrumbs. Nothing is uploaded. */
package com.netease.nis.bugrpt;

import android.content.Context;
import android.util.Log;

import com.netease.nis.bugrpt.user.UserStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();

    private static UserStrategy strategy;
    private static boolean installed;
    private static String userId;
    private static String userScene;
    private static String userTrackLog;
    private static final Map<String, String> userParams = new LinkedHashMap<>();
    private static final List<String> breadcrumbs = new ArrayList<>();

    public static CrashHandler getInstance() {
        return instance;
    }

    public static synchronized void init(Context context, UserStrategy userStrategy) {
        strategy = userStrategy;
        if (!installed) {
            installed = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    report("crash", e);
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                }
            });
        }
    }

    public static void uploadCatchedException(Throwable e) {
        report("caught", e);
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void addUserParam(String key, String value) {
        userParams.put(key, value);
    }

    public static synchronized void setUserScene(String scene) {
        userScene = scene;
    }

    public static synchronized void setUserTrackLog(String trackLog) {
        userTrackLog = trackLog;
    }

    /**
     * Keeps the latest breadcrumbs, as many as the strategy allows.
     */
    public static synchronized void leaveBreadcrumb(String breadcrumb) {
        breadcrumbs.add(breadcrumb);
        int max = strategy == null ? 20 : strategy.getBreadcrumbCount();
        while (breadcrumbs.size() > max) {
            breadcrumbs.remove(0);
        }
    }

    private static synchronized void report(String kind, Throwable e) {
        String version = strategy == null ? "" : strategy.getVersionSuffix();
        Log.e(TAG, kind + " exception, version suffix=" + version + ", user=" + userId + ", scene=" + userScene
                + ", params=" + userParams + ", breadcrumbs=" + breadcrumbs + ", track=" + userTrackLog, e);
    }
}
