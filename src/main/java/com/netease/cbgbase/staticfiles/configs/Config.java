/*
 * Holds a config key, the JsonConfig it is read from and an optional default value; each
 * subclass's value() reads that key as its own type.
 */
package com.netease.cbgbase.staticfiles.configs;

import com.netease.cbgbase.common.JsonConfig;

public abstract class Config<T> {
    protected String mKey;
    protected JsonConfig mConfig;
    protected T mDefault;

    public Config(String key, JsonConfig config) {
        mKey = key;
        mConfig = config;
    }

    public Config(String key, JsonConfig config, T defaultValue) {
        mKey = key;
        mConfig = config;
        mDefault = defaultValue;
    }

    public T getDefault() {
        return mDefault;
    }

    public abstract T value();
}
