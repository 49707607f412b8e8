/*
 * Starts the bank card scan flow. The constructor reads the user name from the parameter JSON, and
 * start opens BankCardResultActivity with that name. deal later receives the finishing event: with
 * a callback the event is forwarded as a ControllerResult, and without one the controller closes
 * the event's activity itself and unregisters under "bankcardScan".
 */
package com.netease.epay.sdk.face.controller;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.ui.BankCardResultActivity;

import org.json.JSONObject;

/**
 * 银行卡识别
 */
public class BankScanController extends BaseController {
    private String userName;

    @Keep
    public BankScanController(JSONObject paramJson, ControllerCallback callback) {
        super(paramJson, callback);
        if (paramJson != null) {
            // optString gives an empty string, not null, when "name" is absent, while a null
            // paramJson leaves userName null.
            userName = paramJson.optString("name");
        }
    }

    @Override
    @Keep
    public void start(Context context) {
        super.start(context);
        Intent intent = new Intent(context, BankCardResultActivity.class);
        intent.putExtra("username", userName);
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        if (callback != null) {
            callback.sendResult(new ControllerResult(event));
        } else {
            if (event.activity != null && !event.activity.isFinishing())
                event.activity.finish();
            ControllerRouter.removeController("bankcardScan");
        }

    }
}
