/*
 * Lazily creates one value per instance with double-checked locking on a volatile field; init runs
 * under the lock, and release allows creating it again.
 */
package com.netease.cbgbase.utils;

public abstract  class Singleton<T> {
    private volatile T value;

    public T get() {
        T v = value;
        if (v == null) {
            v = syncInit();
        }
        return v;
    }

    private T syncInit() {
        synchronized (this) {
            if (value == null) {
                value = init();
            }
            return value;
        }
    }

    protected abstract T init();

    public void release() {
        value = null;
    }
}
