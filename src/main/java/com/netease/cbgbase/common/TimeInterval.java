/*
 * Rate limiter that reports whether more than intervalSeconds have passed since the last setNow.
 * The last time is kept in memory and, when persistent, stored under the key through SettingLong
 * so it survives restarts.
 */
package com.netease.cbgbase.common;

import com.netease.cbgbase.setting.SettingLong;
import com.netease.cbgbase.setting.TimeIntervalSetting;

/**
 * 用于计算时间间隔的工具类
 * 比如：计算10分钟内只能做一件事情
 * */
public class TimeInterval {

    private long intervalSeconds = 0L;
    private long lastTimeMillis;
    private boolean persistent;
    private SettingLong setting;

    public TimeInterval(String key, long intervalSeconds) {
        this(key, intervalSeconds, true);
    }

    public TimeInterval(String key, long intervalSeconds, boolean persistent) {
        this.intervalSeconds = intervalSeconds;
        this.persistent = persistent;
        setting = new SettingLong(key, TimeIntervalSetting.getInstance(), 0L);
        if (this.persistent) {
            // A key never written yields the default 0, so the first check passes.
            lastTimeMillis = setting.value();
        } else {
            lastTimeMillis = 0L;
        }
    }

    public boolean checkOk() {
        // abs also treats a stored time in the future, such as after the clock moves back, by its
        // distance; with 600 s the difference must exceed 600,000 ms.
        return Math.abs(lastTimeMillis - System.currentTimeMillis()) > (intervalSeconds * 1000);
    }

    public void setNow() {
        lastTimeMillis = System.currentTimeMillis();
        if (persistent) {
            setting.setValue(lastTimeMillis);
        }
    }

    public void reset(){
        // Clears both the stored value and this instance's lastTimeMillis.
        lastTimeMillis = 0L;
        // Writes 0 to the stored setting even when this instance is not persistent.
        setting.setValue(0L);
    }
}
