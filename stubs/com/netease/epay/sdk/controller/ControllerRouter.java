/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.controller.ControllerRouter: the
 * controllers of the running flows, by key ("face", "idcard", "bankcardScan"). */
package com.netease.epay.sdk.controller;

import java.util.HashMap;
import java.util.Map;

public class ControllerRouter {
    private static final Map<String, BaseController> controllers = new HashMap<>();

    /**
     * The running controller under this key, or null.
     */
    public static BaseController getController(String key) {
        return controllers.get(key);
    }

    public static void removeController(String key) {
        controllers.remove(key);
    }

    public static void clearAllControllers() {
        controllers.clear();
    }
}
