/*
 * Runs the preflight requests for face detection behind a transparent screen. For the three verify
 * business types it first calls faceDetect_main_info.htm, records from the response whether a
 * short password is set, and then goes on to the identity check. Other types go straight to the
 * identity check. get_identity_info.htm must return a real name, which is masked and handed to
 * FaceBeginActivity before this screen closes. A failure in either request is shown in a message
 * fragment. Dismissing it finishes the screen and forwards the fragment's code and description to
 * the face controller, if one is registered.
 */
package com.netease.epay.sdk.face.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.controller.FaceController;
import com.netease.epay.sdk.face.model.FaceMain;
import com.netease.epay.sdk.face.support.FaceCallback;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class FaceTransparentActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // Business type chosen by the caller through "key_bizType"; a missing or unknown value
        // takes the identity-only path.
        String faceDetectBizType = getIntent().getStringExtra("key_bizType");
        if ("verify".equals(faceDetectBizType)
                || "verify_noAudit".equals(faceDetectBizType)
                || "verify_installcertificate".equals(faceDetectBizType))
            checkFaceMainInfo();
        else
            checkIdentityInfo();
    }

    private void checkFaceMainInfo() {
        JSONObject json = new JsonBuilder().build();
        // The router may have no face controller; the request then goes out without
        // faceDetectBizType.
        FaceController controller = (FaceController) ControllerRouter.getController("face");
        if (controller != null)
            LogicUtil.jsonPut(json, "faceDetectBizType", controller.getBizType());
        HttpClient.startRequest("faceDetect_main_info.htm", json, false, FaceTransparentActivity.this, new FaceCallback<FaceMain>() {
            public void success(FragmentActivity activity, FaceMain data) {
                // BaseData.hasShortPwd is static state read elsewhere in the SDK; it is set before
                // the identity check starts, so later screens see the value from this response.
                BaseData.hasShortPwd = !data.isNeedSetShortPwd;
                checkIdentityInfo();
            }

            @Override
            public void showFailure(NewBaseResponse response, FragmentActivity activity) {
                // The failure fragment's code and description, not the raw response, are what
                // reach controller.deal once the user dismisses it.
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                    @Override
                    public void callback(String newRetcode, String newRetDesc) {
                        finish();
                        FaceController controller = (FaceController) ControllerRouter.getController("face");
                        if (controller != null) {
                            controller.deal(new BaseEvent(newRetcode, newRetDesc, null));
                        }
                    }
                }), FaceTransparentActivity.this);
            }
        }, !AppUtils.isEpayApp(this));
    }

    private void checkIdentityInfo() {
        JSONObject json = new JsonBuilder().build();
        HttpClient.startRequest("get_identity_info.htm", json, false, FaceTransparentActivity.this, new NetCallback<IdentityData>() {
            public void success(FragmentActivity activity, IdentityData data) {
                // A missing identity block or a blank real name is treated as failure "-101" and
                // goes through the same dialog as server errors.
                if (data.identityInfo == null || TextUtils.isEmpty(data.identityInfo.trueName)) {
                    parseFailureBySelf(new NewBaseResponse("-101", "系统未检测到您的实名信息，请先实名"));
                } else {
                    Bundle bundle = new Bundle();
                    // Masks only the first character, so "ABC" becomes "*BC"; a one-character name
                    // becomes just "*".
                    bundle.putString("name", data.identityInfo.trueName.length() > 1 ? "*" + data.identityInfo.trueName.substring(1) : "*");
                    // The face screen is opened before this one finishes, so back navigation from
                    // it skips the transparent screen.
                    JumpUtil.go2Activity(FaceTransparentActivity.this, FaceBeginActivity.class, bundle);
                    finish();
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                    @Override
                    public void callback(String newRetcode, String newRetDesc) {
                        finish();
                        FaceController controller = (FaceController) ControllerRouter.getController("face");
                        if (controller != null) {
                            controller.deal(new BaseEvent(newRetcode, newRetDesc, null));
                        }
                    }
                }), FaceTransparentActivity.this);
                return true;
            }
        });

    }
}
