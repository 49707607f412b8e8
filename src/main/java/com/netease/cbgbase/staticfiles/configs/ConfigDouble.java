/*
 * Reads a config key as Double. The defaulted constructor takes a primitive double, so an instance
 * built with it always reads through the default-taking getter.
 */
package com.netease.cbgbase.staticfiles.configs;

import com.netease.cbgbase.common.JsonConfig;

public class ConfigDouble extends Config<Double> {
    public ConfigDouble(String key, JsonConfig config) {
        super(key, config);
    }

    public ConfigDouble(String key, JsonConfig config, double defaultValue) {
        super(key, config, defaultValue);
    }

    @Override
    public Double value() {
        return mDefault == null ? mConfig.getDouble(mKey) : mConfig.getDouble(mKey, mDefault);
    }
}
