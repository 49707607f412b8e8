/*
 * Reads a config key as Long, passing the default to JsonConfig only when one was set, and lets a
 * positive value act as an on switch.
 */
package com.netease.cbgbase.staticfiles.configs;

import com.netease.cbgbase.common.JsonConfig;

public class ConfigLong extends Config<Long> {
    public ConfigLong(String key, JsonConfig config) {
        super(key, config);
    }

    public ConfigLong(String key, JsonConfig config, Long defaultValue) {
        super(key, config, defaultValue);
    }

    @Override
    public Long value() {
        return mDefault == null ? mConfig.getLong(mKey) : mConfig.getLong(mKey, mDefault);
    }

    public boolean isTrue() {
        return value() > 0;
    }
}
