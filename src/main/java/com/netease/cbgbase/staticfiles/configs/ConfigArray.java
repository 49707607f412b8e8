/*
 * Reads the JSON array under a key and converts its elements to T with a ValueFetcher, either to
 * test membership or to copy them into a list.
 */
package com.netease.cbgbase.staticfiles.configs;

import com.netease.cbgbase.common.JsonConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Json Array Config
 */
public class ConfigArray<T> extends Config<JSONArray> {

    /**
     * The shared fetchers use org.json opt getters, which give a fallback such as 0 instead of
     * throwing for a missing or mistyped element.
     */
    public static final ValueFetcher<Integer> INT_FETCH = new ValueFetcher<Integer>() {
        @Override
        public Integer get(JSONArray rawArray, int index) {
            return rawArray.optInt(index);
        }
    };
    public static final ValueFetcher<String> STRING_FETCH = new ValueFetcher<String>() {
        @Override
        public String get(JSONArray rawArray, int index) {
            return rawArray.optString(index);
        }
    };
    public static final ValueFetcher<Boolean> BOOL_FETCH = new ValueFetcher<Boolean>() {
        @Override
        public Boolean get(JSONArray rawArray, int index) {
            return rawArray.optBoolean(index);
        }
    };

    public interface ValueFetcher<T> {
        T get(JSONArray rawArray, int index);
    }

    private ValueFetcher<T> fetcher;

    public ConfigArray(String key, JsonConfig config, ValueFetcher<T> getter) {
        super(key, config);
        fetcher = getter;
    }

    @Override
    public JSONArray value() {
        // Null when the config has no data; optJSONArray also yields null for a missing key or a
        // non-array value.
        return mConfig.getData() == null ? null : mConfig.getData().optJSONArray(mKey);
    }

    public boolean contains(T item) {
        JSONArray array = value();
        if (array == null || item == null) {
            return false;
        }

        // Matches with item.equals; one fetcher exception ends the whole scan with false.
        try {
            for (int i = 0; i < array.length(); i++) {
                if (item.equals(fetcher.get(array, i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public List<T> getDatas() {
        List<T> list = new ArrayList<>();
        JSONArray array = value();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // Caught per element, so a failing element is skipped and the rest are kept; INT_FETCH
            // turns [1, "x", 3] into [1, 0, 3].
            try {
                T item = fetcher.get(array, i);
                list.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
