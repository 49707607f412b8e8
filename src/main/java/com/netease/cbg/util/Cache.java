/*
 * Keeps values in memory, each wrapped in a small map that holds the value and the time it was
 * added. get removes an entry only when it is read after expireMillis has passed. add evicts the
 * entry with the oldest time when maxSize is positive and the cache is full.
 */
package com.netease.cbg.util;

import java.util.HashMap;
import java.util.Map;

public class Cache {
    private int maxSize = -1;
    private long expireMillis = -1;
    private Map<String, Object> data = null;

    public Cache(int maxSize, long expire) {
        this.maxSize = maxSize;
        this.expireMillis = expire;
        this.data = new HashMap<String, Object>();
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void clear(String prefix) {
        // Keys are copied to an array first, so removing entries inside the loop does not disturb
        // iteration over the key set. An empty prefix removes every key.
        String[] keys = data.keySet().toArray(new String[0]);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].startsWith(prefix)) {
                data.remove(keys[i]);
            }
        }
    }

    public void add(String key, Object value) {
        // When maxSize is zero or negative, the cache has no size limit. When the cache is full,
        // the oldest entry is evicted even if the key being added already exists.
        if (maxSize > 0 && data.size() >= maxSize) {
            Long minTime = null;
            String minKey = null;
            for (String k : data.keySet()) {
                long time = (Long) ((Map) data.get(k)).get("time");
                if (minTime == null || time < minTime) {
                    minKey = k;
                    minTime = time;
                }
            }
            data.remove(minKey);
        }
        Map dataItem = new HashMap();
        dataItem.put("value", value);
        dataItem.put("time", System.currentTimeMillis());
        data.put(key, dataItem);
    }

    public Object get(String key) {
        Map dataItem = (Map) data.get(key);
        if (dataItem == null) {
            return null;
        }
        long time = (Long) dataItem.get("time");
        // Example: with time 1000 and expireMillis 500, the value is returned until 1499. At 1500
        // the entry is removed and null is returned.
        if (System.currentTimeMillis() < time + expireMillis) {
            return dataItem.get("value");
        } else {
            data.remove(key);
            return null;
        }
    }
}
