package com.netease.cbg.model;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Query params of an item list, taken from a Bundle of strings (e.g. "act", "kindid", "price_min").
 * A null Bundle gives no params.
 */
public class ListParams {
    private Map<String, String> params = new HashMap<String, String>();

    public ListParams(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    params.put(key, String.valueOf(value));
                }
            }
        }
    }

    /**
     * The params as one map; the list adds its paging and order keys to it.
     */
    public Map<String, String> toMap() {
        return params;
    }
}
