/*
 * Keeps the last 20 trace strings for crash reports while enabled. trace forwards to the
 * synchronized record, which appends the entry, drops the oldest past 20 and saves the joined list
 * through DefaultSetting. It also passes the single entry, prefixed with the process id, to
 * CrashHandler. One instance is created lazily through the Singleton wrapper and returned by
 * get().
 */
package com.netease.cbg.common;

import android.app.Activity;
import android.util.Log;

import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbgbase.utils.Singleton;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.nis.bugrpt.CrashHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录最近的跟踪信息，供崩溃上报使用
 */
public class CrashPathTracker {

    private static Singleton<CrashPathTracker> instance = new Singleton() {
        @Override
        protected Object init() {
            return create();
        }

        protected CrashPathTracker create() {
            return new CrashPathTracker();
        }
    };

    /**
     * Off until enable(true) is called, so earlier trace calls are dropped, not buffered.
     */
    private boolean enabled = false;
    private List<String> traceList = new ArrayList<>();

    private CrashPathTracker() {

    }


    public void trace(String text) {
        if (enabled) {
            record(text);
        }
    }

    private synchronized void record(String text) {
        traceList.add(text);
        if (traceList.size() > 20) {
            traceList.remove(0);
        }
        // The separator passed to StringUtil.join is the process id followed by '#' and a newline.
        String trackerStr = StringUtil.join(traceList, android.os.Process.myPid() + "#\n");
        DefaultSetting.getInstance().setCrashPathInfo(trackerStr);
        CrashHandler.setUserTrackLog(android.os.Process.myPid() + "#" + text);
    }

    public static CrashPathTracker get() {
        return instance.get();
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }


    /**
     * Only the stored record is cleared. traceList is kept, so the next record writes up to 20
     * earlier entries back.
     */
    public void clear() {
        DefaultSetting.getInstance().clearCrashPathRecord();
    }

    public void enable(boolean enabled) {
        Log.d("tracker","enable crash_path_tracker" + enabled);
        this.enabled = enabled;
    }
}
