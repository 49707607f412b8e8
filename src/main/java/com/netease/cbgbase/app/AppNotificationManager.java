/*
 * Queues in-app notifications and shows them one at a time through a pluggable view helper. The
 * next entry is shown when a notification is added while nothing is showing, when the shown entry
 * is removed, or when a main-looper timeout fires after its timeLength. All three paths go through
 * showNextNotification, which clears the old view, takes the next queued entry, restarts the timer
 * and refreshes the helper. The shown entry is held in currentNotification, not in the queue; both
 * are guarded by locking on the queue.
 */
package com.netease.cbgbase.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cbgbase.utils.Singleton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 按队列逐条显示App内的通知
 */
public class AppNotificationManager {

    private static Singleton<AppNotificationManager> instance = new Singleton<AppNotificationManager>() {
        @Override
        protected AppNotificationManager init() {
            return createManager();
        }

        protected AppNotificationManager createManager() {
            return new AppNotificationManager();
        }
    };

    public static AppNotificationManager getInstance() {
        return AppNotificationManager.instance.get();
    }

    private LinkedList<AppNotification> queue = new LinkedList<>();
    private IAppNotificationViewHelper viewHelper;
    private AppNotification currentNotification;

    public void showNotification(AppNotification msg) {
        synchronized (queue) {
            queue.add(msg);
            // Only start showing when idle; otherwise the entry waits until the current one times
            // out or is removed.
            if (currentNotification == null) {
                showNextNotification();
            }
        }
    }

    public void removeNotification(AppNotification msg) {
        synchronized (queue) {
            queue.remove(msg);
            // Removing the shown entry advances at once; a merely queued entry is just dropped.
            if (msg == currentNotification) {
                showNextNotification();
            }
        }
    }

    /**
     * 通过type和id进行删除
     */
    public void removeNofitication(int type, int id) {
        synchronized (queue) {
            // Matches are collected first because removing while iterating the LinkedList would
            // throw ConcurrentModificationException.
            List<AppNotification> needRemove = new ArrayList<>();
            for (AppNotification msg : queue) {
                if (msg.id == id && msg.type == type) {
                    needRemove.add(msg);
                }
            }
            queue.removeAll(needRemove);
            // The shown entry is no longer in the queue, so it is matched separately here.
            if (currentNotification != null && currentNotification.type == type && currentNotification.id == id) {
                showNextNotification();
            }
        }
    }

    /**
     * 通过type进行删除
     */
    public void removeNofiticationType(int type) {
        synchronized (queue) {
            List<AppNotification> needRemove = new ArrayList<>();
            for (AppNotification msg : queue) {
                if (msg.type == type) {
                    needRemove.add(msg);
                }
            }
            queue.removeAll(needRemove);
            if (currentNotification != null && currentNotification.type == type) {
                showNextNotification();
            }
        }
    }


    /**
     * Destroys the previous helper before swapping, then pushes the current state to the new one.
     */
    public void setAppNotificationViewHelper(IAppNotificationViewHelper helper) {
        if (viewHelper != null) {
            viewHelper.destroy();
        }
        viewHelper = helper;
        updateView();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Timeout posted by showNextNotification after the shown entry's timeLength.
                case 1: {
                    // 超时
                    showNextNotification();
                }
                break;
                default:
                    break;
            }
        }
    };

    private void showNextNotification() {
        synchronized (queue) {
            if (viewHelper != null && currentNotification != null) {
                viewHelper.removeNotification(currentNotification);
            }
            currentNotification = null;
            // Cancels the pending timeout so an early advance does not also cut the next entry
            // short.
            handler.removeMessages(1);
            if (queue.size() > 0) {
                currentNotification = queue.removeFirst();
                // For example, a default entry with 15000 ms is replaced 15 s later unless removed
                // first.
                handler.sendEmptyMessageDelayed(1, currentNotification.timeLength);
            }
            updateView();
        }
    }

    /**
     * Public so the view helper can re-apply the current state after attach or layout changes.
     */
    public void updateView() {
        if (viewHelper != null) {
            if (currentNotification == null) {
                viewHelper.hide();
            } else {
                viewHelper.showNotification(currentNotification);
                viewHelper.show();
            }
        }
    }

}
