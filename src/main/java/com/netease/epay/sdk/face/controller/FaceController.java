/*
 * Launches face verification for a given bizType and reports its outcome. The constructor requires
 * "bizType" in the parameters, start passes it to FaceTransparentActivity under "key_bizType", and
 * deal turns the final event into an optional toast plus a result. IDCardRecognizeController reads
 * getBizType and uuid from whatever FaceController is registered under "face".
 */
package com.netease.epay.sdk.face.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.ToastResult;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.face.ui.FaceTransparentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别
 */
public class FaceController extends BaseController {
    private String bizType;
    public String uuid;

    @Keep
    public FaceController(JSONObject paramJson, @NonNull ControllerCallback callback) throws JSONException {
        super(paramJson, callback);
        // getString throws JSONException when "bizType" is missing, so construction fails; "UUID"
        // is optional and becomes an empty string when absent.
        this.bizType = paramJson.getString("bizType");
        this.uuid = paramJson.optString("UUID");
    }

    @Override
    @Keep
    public void start(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("key_bizType", bizType);
        JumpUtil.go2Activity(context, FaceTransparentActivity.class, bundle);
    }

    /**
     * On success a toast appears for every bizType except "verify". Then the controller either
     * exits through the base class or forwards the code, message and activity with null data.
     */
    @Override
    public void deal(BaseEvent event) {
        //面容验证回调结束场景
        if (event.isSuccess && !"verify".equals(bizType))
            ToastResult.makeToast(event.activity, true, "验证成功").show();
        if (callback == null)
            exit(event);
        else
            callback.sendResult(new ControllerResult(event.code, event.msg, null, event.activity));
    }

    public String getBizType() {
        return bizType;
    }
}
