/*
 * Pings a server URL with this device's identifiers, at most once per interval for each URL. ping
 * reads the last successful request time that SettingData keeps for the URL and calls sendPing
 * only once the interval has passed. sendPing builds the parameters and issues the request, and
 * only a successful reply writes the new time back. Each method and the success handler first let
 * ThunderUtil take the call when thunder is set and canDrop accepts.
 */
package com.netease.cbg.util;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.cbg.common.AppType;
import com.netease.cbg.common.NgpushHelper;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.CbgHttpRequest;
import com.netease.cbgbase.common.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Ping {
    public static Thunder thunder;

    /**
     * Minimum gap between successful pings to the same URL: 300 seconds.
     */
    private static int pingIntervalSeconds = 60 * 5;

    public static void ping(Activity activity, String url) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{activity, url}, paramTypes, null, thunder, true, 2032)) {
                ThunderUtil.dropVoid(new Object[]{activity, url}, paramTypes, null, thunder, true, 2032);
                return;
            }
        }

        Long requestTime = SettingData.getRequestTime(url);
        // Sends when no time is stored or 300000 ms have passed. After a success at time t, calls
        // before t+300000 are skipped, and a call at exactly that instant goes through.
        if (requestTime == null || (requestTime + pingIntervalSeconds * 1000) <= System.currentTimeMillis()) {
            sendPing(activity, NgpushHelper.getDeviceToken(activity), url);
        }
    }

    private static void sendPing(final Activity act, String deviceToken, final String url) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class, String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{act, deviceToken, url}, paramTypes, null, thunder, true, 2033)) {
                ThunderUtil.dropVoid(new Object[]{act, deviceToken, url}, paramTypes, null, thunder, true, 2033);
                return;
            }
        }

        LogHelper.d("suntest", "deviceToken=" + deviceToken);
        Map<String, String> params = new HashMap<String, String>();
        params.put("act", "ping");
        params.put("device_id", CbgAppUtil.getPhoneSerial(act));
        params.put("type", "3");
        params.put("msg_is_ngpush", "1");
        // The device token is added only when it is non-null and non-empty; the other fields are
        // sent on every ping.
        if (!((deviceToken == null) || (TextUtils.isEmpty(deviceToken)))) {
            params.put("device_token", deviceToken);
        }
        params.put("app_type", AppType.getInstance().getName());
        CbgHttpRequest.getUrl(url, params, new CbgAsyncHttpResponseHandler(act) {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject jsonobject) {
                if (thunder != null) {
                    Class[] paramTypes = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{jsonobject}, paramTypes, this, thunder, false, 2031)) {
                        ThunderUtil.dropVoid(new Object[]{jsonobject}, paramTypes, this, thunder, false, 2031);
                        return;
                    }
                }
                // Because the time is only recorded here, a failed or invalid reply leaves the old
                // time in place and the next ping call tries again.
                SettingData.setRequestTime(url, Long.valueOf(System.currentTimeMillis()));
            }

            // These empty overrides replace the base handler's handling of errors and invalid
            // results, so such outcomes do nothing here.
            @Override
            public void onException(Throwable throwable) {
            }

            @Override
            public void onInvalidResult(JSONObject jsonobject) {
            }

        });
    }
}
