/*
 * Reads one config key as Boolean; value() passes the default to JsonConfig only when one was
 * given, and otherwise uses the single-argument getter.
 */
package com.netease.cbgbase.staticfiles.configs;

import com.netease.cbgbase.common.JsonConfig;

public class ConfigBoolean extends Config<Boolean> {
    public ConfigBoolean(String key, JsonConfig config) {
        super(key, config);
    }

    public ConfigBoolean(String key, JsonConfig config, Boolean defaultValue) {
        super(key, config, defaultValue);
    }

    @Override
    public Boolean value() {
        return mDefault == null ? mConfig.getBoolean(mKey) : mConfig.getBoolean(mKey, mDefault);
    }

    public boolean isTrue() {
        return value();
    }
}
