/* Stand-in for the closed sign-in SDK com.netease.loginapi: the id and key of this app's sign-in
 * set up by URSdk.createAPI (the app id and key it is given). */
package com.netease.loginapi;

public class NEConfig {
    private static String id;
    private static String key;

    static void set(String appId, String appKey) {
        id = appId;
        key = appKey;
    }

    /**
     * Clears both until the next URSdk.createAPI.
     */
    public static void reset() {
        id = null;
        key = null;
    }

    public static String getId() {
        return id;
    }

    public static String getKey() {
        return key;
    }
}
