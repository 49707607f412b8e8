/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.controller.ControllerResult:
 * the result a controller sends to its ControllerCallback. */
package com.netease.epay.sdk.controller;

import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;

public class ControllerResult {
    public final String code;
    public final String msg;
    public final Object data;
    public final FragmentActivity activity;

    public ControllerResult(BaseEvent event) {
        this(event.code, event.msg, null, event.activity);
    }

    public ControllerResult(String code, String msg, Object data, FragmentActivity activity) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.activity = activity;
    }
}
