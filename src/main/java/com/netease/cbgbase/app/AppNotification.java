/*
 * Data holder for one queued in-app notification: id and type let the manager find it for removal,
 * while obj and view carry its content.
 */
package com.netease.cbgbase.app;

import android.view.View;

/**
 * App内的消息放置于其上层，短期内显示的消息及提示类
 */
public class AppNotification {
    public static final int DEFAULT_TYPE = -1;
    //显示时长，默认15s，超过时间后会自动消失
    public static final int DEFAULT_TIME_LENGTH = 15 * 1000;
    public static final int DEFAULT_ID = -1;
    public int id;
    public int type = DEFAULT_TYPE;
    /**
     * Milliseconds the manager waits before replacing this notification with the next one.
     */
    public long timeLength;
    public Object obj;
    public View view;

    public AppNotification(int id, long timeLength, Object obj) {
        this.id = id;
        this.timeLength = timeLength;
        this.obj = obj;
    }

    public AppNotification() {
        this(DEFAULT_ID, DEFAULT_TIME_LENGTH, null);
    }

    public View getView() {
        return view;
    }


}
