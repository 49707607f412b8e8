/*
 * Holds a value that expires a fixed time after it was last set, timed with
 * SystemClock.elapsedRealtime so wall-clock changes do not shift it. The constructors and set both
 * restart the clock. get returns null once the window has passed, and isEqual and setIfNotEqual
 * treat an expired value as unequal.
 */
package com.netease.cbgbase.common;

import android.os.SystemClock;

/**
 * 有固定有效时间的对象。超过有效时间则不可用
 */
public class ValidObject<T> {
    private T value;

    private long validDuration = 250;
    /**
     * 持有数据对象的设置时间
     */
    private long timestamp;

    public ValidObject() {
        this(null);
    }

    public ValidObject(T value) {
        this(value, 250);
    }

    public ValidObject(T value, long validDuration) {
        this.value = value;
        this.validDuration = validDuration;
        refreshTime();
    }

    private void refreshTime() {
        timestamp = SystemClock.elapsedRealtime();
    }

    public boolean isValid() {
        long duration = SystemClock.elapsedRealtime() - timestamp;
        // Strict comparison: with the default 250 ms, a value read exactly 250 ms after set is
        // already expired.
        return duration < validDuration;
    }

    public long getValidTime() {
        return validDuration - (SystemClock.elapsedRealtime() - timestamp);
    }

    public T get() {
        if (isValid()) {
            return value;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public void set(T t) {
        value = t;
        refreshTime();
    }

    public boolean isEqual(T t) {
        if (!isValid()) {
            return false;
        }
        // Reference identity, not equals(), so an equal but distinct object counts as different.
        if (value == t) {
            return true;
        }
        return false;
    }

    public boolean setIfNotEqual(T t) {
        boolean result;
        if (!isEqual(t)) {
            set(t);
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
