package com.netease.cbg.util;

import com.netease.cbg.activities.WalletActivity;

import org.json.JSONObject;

import java.util.Map;

/**
 * Conversions of server data for the older screens.
 */
public class DataStructUtil {
    /**
     * Flattens an info object into a map of its values as strings; the same flattening the wallet
     * screen does for its trade records.
     */
    public static Map<String, String> parseMapInfoJSON(JSONObject info) {
        return new WalletActivity().parseMapInfoJSON(info);
    }
}
