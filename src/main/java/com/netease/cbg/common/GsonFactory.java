/*
 * Shares one lazily created Gson across callers.
 */
package com.netease.cbg.common;

import com.google.gson.Gson;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class GsonFactory {
    public static Thunder thunder;
    private static Gson sGson = null;

    public static Gson getGson() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, null, thunder, true, 1023)) {
                return (Gson) ThunderUtil.drop(new Object[]{}, null, null, thunder, true, 1023);
            }
        }
        // The first call creates the Gson, and later calls return that same instance.
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson;
    }
}
