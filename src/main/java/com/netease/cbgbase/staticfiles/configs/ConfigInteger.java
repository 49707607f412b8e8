/*
 * Reads a config key as Integer, passing the default to JsonConfig only when one was set.
 */
package com.netease.cbgbase.staticfiles.configs;

import com.netease.cbgbase.common.JsonConfig;

public class ConfigInteger extends Config<Integer> {

    public ConfigInteger(String key, JsonConfig config) {
        super(key, config);
    }

    public ConfigInteger(String key, JsonConfig config, Integer integer) {
        super(key, config, integer);
    }

    @Override
    public Integer value() {
        return mDefault == null ? mConfig.getInt(mKey) : mConfig.getInt(mKey, mDefault);
    }

    /**
     * Any positive number counts as true: 1 gives true, while 0 and -1 give false.
     */
    public boolean isTrue() {
        return value() > 0;
    }
}
