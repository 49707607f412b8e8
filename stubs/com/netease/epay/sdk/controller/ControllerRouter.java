/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.controller.ControllerRouter: the
 * controllers of the running flows, by key ("face", "idcard", "bankcardScan"). route() starts a flow:
 * it creates the add-on's controller by its name and its (JSONObject, ControllerCallback) constructor,
 * which the add-on keeps for this. */
package com.netease.epay.sdk.controller;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ControllerRouter {
    private static final Map<String, String> controllerClasses = new HashMap<>();
    private static final Map<String, BaseController> controllers = new HashMap<>();

    static {
        controllerClasses.put("face", "com.netease.epay.sdk.face.controller.FaceController");
        controllerClasses.put("idcard", "com.netease.epay.sdk.face.controller.IDCardRecognizeController");
        controllerClasses.put("bankcardScan", "com.netease.epay.sdk.face.controller.BankScanController");
    }

    /**
     * Starts the flow under this key: its controller is created with the flow's parameters and the
     * callback that gets its result (null: the host's EpayCallBack gets it), is kept under the key
     * while the flow runs, and opens the flow's first screen.
     */
    public static BaseController route(String key, Context context, JSONObject params, ControllerCallback callback) {
        String name = controllerClasses.get(key);
        if (name == null) {
            throw new IllegalArgumentException("no controller for " + key);
        }
        BaseController controller;
        try {
            controller = (BaseController) Class.forName(name)
                    .getConstructor(JSONObject.class, ControllerCallback.class)
                    .newInstance(params, callback);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalArgumentException("bad parameters for " + key, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        controllers.put(key, controller);
        controller.start(context);
        return controller;
    }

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
