/*
 * Wraps a JSONObject that may be null and offers typed getters. Each returns the given default
 * when there is no data or the key is missing or cannot be converted. The one-argument overloads
 * use "", 0, 0L, false and 0.0 as defaults.
 */
package com.netease.cbgbase.common;

import org.json.JSONObject;

public class JsonConfig {

    protected JSONObject mData = null;

    public JsonConfig() {
    }

    public JsonConfig(JSONObject data) {
        mData = data;
    }

    public JSONObject getData() {
        return mData;
    }

    public void setData(JSONObject data) {
        mData = data;
    }

    //get start
    public String getString(String name, String defaultValue) {
        if (mData != null) {
            // optString returns the default only when the key has no mapping; other values are
            // converted to their string form.
            return mData.optString(name, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public String getString(String name) {
        return getString(name, "");
    }

    public int getInt(String name) {
        return getInt(name, 0);
    }

    public int getInt(String name, int defaultValue) {
        if (mData != null) {
            // optInt accepts numbers and numeric strings and falls back to the default for
            // anything else.
            return mData.optInt(name, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public long getLong(String name) {
        return getLong(name, 0);
    }

    public long getLong(String name, long defaultValue) {
        if (mData != null) {
            return mData.optLong(name, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        if (mData != null) {
            return mData.optBoolean(name, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public double getDouble(String name) {
        return getDouble(name, 0);
    }

    public double getDouble(String name, double defaultValue) {
        if (mData != null) {
            return mData.optDouble(name, defaultValue);
        } else {
            return defaultValue;
        }
    }

    //get end
}
