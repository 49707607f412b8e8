/*
 * Reads a config key as String, forwarding the default to JsonConfig only when one was given.
 */
package com.netease.cbgbase.staticfiles.configs;

import android.text.TextUtils;

import com.netease.cbgbase.common.JsonConfig;

public class ConfigString extends Config<String> {
    public ConfigString(String key, JsonConfig config) {
        super(key, config);
    }

    public ConfigString(String key, JsonConfig config, String defaultValue) {
        super(key, config, defaultValue);
    }

    @Override
    public String value() {
        return mDefault == null ? mConfig.getString(mKey) : mConfig.getString(mKey, mDefault);
    }

    /**
     * TextUtils.isEmpty treats both a null result and a zero-length result as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(value());
    }

}
