/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.controller.BaseController: one
 * flow (face, ID card, bank card) that the SDK starts and that its screens report to. */
package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;

import org.json.JSONObject;

public abstract class BaseController {
    protected ControllerCallback callback;

    public BaseController(JSONObject paramJson, ControllerCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the flow's first screen; each controller does that itself, the base has nothing to add.
     */
    public void start(Context context) {
    }

    /**
     * Takes a screen's result; each controller handles it itself, the base has nothing to add.
     */
    public void deal(BaseEvent event) {
    }

    /**
     * Ends the whole SDK flow with this result, for a controller that has no callback: its screens
     * close and the host's EpayCallBack gets the result.
     */
    protected void exit(BaseEvent event) {
        if (event.isSuccess) {
            ExitUtil.successCallback();
        } else {
            ExitUtil.failCallback(event.code, event.msg);
        }
    }
}
