/*
 * Keeps equipment description strings in one process-wide LRU cache keyed by id, created on first
 * use and shared by get, put and remove.
 */
package com.netease.cbg.common;

import android.support.v4.util.LruCache;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class EquipDescCarrier {
    public static Thunder thunder;
    private static LruCache<String, String> cache = null;

    private static LruCache<String, String> getCache() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 994)) {
            return (LruCache<String, String>) ThunderUtil.drop(new Object[0], null, null, thunder, true, 994);
        } else {
            if (cache == null) {
                // With LruCache's default size of one per entry this holds at most 10
                // descriptions; adding an eleventh evicts the least recently used one.
                cache = new LruCache<>(10);
            }
            return cache;
        }
    }

    public static String get(String id) {
        if (thunder != null) {
            Class[] args = {String.class};
            if (ThunderUtil.canDrop(new Object[]{id}, args, null, thunder, true, 995)) {
                return (String) ThunderUtil.drop(new Object[]{id}, args, null, thunder, true, 995);
            }
        }
        // Returns null when the id was never stored or has been evicted; LruCache throws on a null
        // id.
        return getCache().get(id);
    }

    public static void put(String id, String desc) {
        if (thunder != null) {
            Class[] args = {String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{id, desc}, args, null, thunder, true, 996)) {
                ThunderUtil.dropVoid(new Object[]{id, desc}, args, null, thunder, true, 996);
                return;
            }
        }
        // Storing also counts as a use, and LruCache throws on a null id or description.
        getCache().put(id, desc);
    }

    public static void remove(String id) {
        if (thunder != null) {
            Class[] args = {String.class};
            if (ThunderUtil.canDrop(new Object[]{id}, args, null, thunder, true, 997)) {
                ThunderUtil.dropVoid(new Object[]{id}, args, null, thunder, true, 997);
                return;
            }
        }
        getCache().remove(id);
    }
}
