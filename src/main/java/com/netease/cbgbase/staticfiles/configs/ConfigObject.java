/*
 * Reads the JSON object stored under a key straight from the config's data.
 */
package com.netease.cbgbase.staticfiles.configs;

import com.netease.cbgbase.common.JsonConfig;

import org.json.JSONObject;

/**
 * Json Object Config
 */
public class ConfigObject extends Config<JSONObject> {

    public ConfigObject(String key, JsonConfig config) {
        super(key, config);
    }

    public ConfigObject(String key, JsonConfig config, JSONObject defaultValue) {
        super(key, config,defaultValue);
    }

    @Override
    public JSONObject value() {
        // Null when there is no data at all; optJSONObject also returns null for a missing key or
        // a non-object value.
        return mConfig.getData() == null ? null : mConfig.getData().optJSONObject(mKey);
    }
}
