/*
 * Builds the URL for fetching an app's advertising configuration, carrying the app name, the
 * device type and the shared request parameters.
 */
package com.netease.cbg.common;

import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgHttpRequest;
import com.netease.cbgbase.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class AdvertiseUtil {

    public static Thunder thunder;

    public static String getAdvertiseUrl(String appName) {
        // When thunder is set and accepts these arguments, its result replaces the URL built
        // below.
        if (thunder != null && ThunderUtil.canDrop(new Object[]{appName}, new Class[]{String.class}, null, thunder, true, 911)) {
            return (String) ThunderUtil.drop(new Object[]{appName}, new Class[]{String.class}, null, thunder, true, 911);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_name", appName);
        params.put("device_type", "android");
        // Added last, so a common parameter with the same key replaces app_name or device_type.
        params.putAll(CbgHttpRequest.COMM_URL_PARAMS);
        return StringUtil.appendUrlParams(GlobalConfig.getInstance().mRootHttp
                .getHttpUrl("ad/app_config"), params);
    }
}
