/*
 * Runs ID card recognition and uploads the result for server checking. start opens
 * IDCardRecognizeBeginActivity only when storage and camera permissions are both held, and
 * otherwise reports a cancel. Callers fill the shared IdCardInfo through getIdCardInfo, and a
 * success event sent to deal triggers uploadIdCard. The upload adds the face bizType and uuid when
 * a "face" controller is registered and offers a retry dialog on most failures. The outcomes
 * handled inside the upload callback restart the begin activity before reporting through
 * notifyResult.
 */
package com.netease.epay.sdk.face.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TitleMsg2BtnFragment;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.PermissionUtils;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.support.FaceCallback;
import com.netease.epay.sdk.face.ui.IDCardRecognizeBeginActivity;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证识别，识别结果上传校验
 */

public class IDCardRecognizeController extends BaseController {
    /**
     * Creates the holder on first use and returns that same instance afterwards, so data filled in
     * before a success event is what uploadIdCard sends.
     */
    public IdCardInfo getIdCardInfo() {
        if (idCardInfo == null)
            idCardInfo = new IdCardInfo();
        return idCardInfo;
    }

    private IdCardInfo idCardInfo;

    @Keep
    public IDCardRecognizeController(JSONObject param, ControllerCallback callback) {
        super(param, callback);
    }

    @Override
    @Keep
    public void start(Context context) {
        // Needs both storage and camera permission. Without them nothing starts, and the flow ends
        // as cancelled.
        if (PermissionUtils.hasSelfPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            JumpUtil.go2Activity(context, IDCardRecognizeBeginActivity.class, null);
        } else {
            // The "-202" event has no activity, so notifyResult either exits with it or hands the
            // callback a null activity.
            deal(new BaseEvent("-202", "已取消身份证识别", null));
        }
    }

    @Override
    public void deal(BaseEvent event) {
        // Only a success event uploads; any other event, including the permission failure from
        // start, goes straight to the caller.
        if (event.isSuccess) {
            uploadIdCard(event.activity);
        } else {
            notifyResult(event);
        }
    }

    /**
     * Without a callback the controller exits through the base class; otherwise the code, message
     * and activity are sent with null data.
     */
    private void notifyResult(BaseEvent event) {
        if (callback == null)
            exit(event);
        else
            callback.sendResult(new ControllerResult(event.code, event.msg, null, event.activity));
    }

    private void uploadIdCard(final FragmentActivity activity) {
        // The body starts from the object JsonBuilder builds, and the card data is added under
        // "idcardInfo".
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "idcardInfo", idCardInfo.toJson());
        //存在人脸流程时带上其bizType和uuid
        FaceController faceController = (FaceController) ControllerRouter.getController("face");
        // The face fields are added only when a controller is registered under "face", and the
        // cast assumes that entry is a FaceController.
        if (faceController != null) {
            LogicUtil.jsonPut(params, "faceDetectBizType", faceController.getBizType());
            LogicUtil.jsonPut(params, "uuid", faceController.uuid);
        }
        // Success ends the flow with "000000" and no message. The retcodes "090083", "090082" and
        // "090084" go to FaceResultHandler through FaceCallback and never reach showFailure.
        HttpClient.startRequest("upload_and_valid_idCard_info.htm", params, false, activity, new FaceCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object obj) {
                finishFlow("000000", null);
            }

            @Override
            public void showFailure(final NewBaseResponse response, final FragmentActivity activity) {
                // "000004" and "-102" end the flow at once after a toast; any other code asks the
                // user whether to retry.
                if (TextUtils.equals(response.retcode, "000004")
                        || TextUtils.equals(response.retcode, "-102")) {
                    ToastUtil.show(activity, response.retdesc);
                    finishFlow(response.retcode, response.retdesc);
                } else {
                    LogicUtil.showFragmentInActivity(TitleMsg2BtnFragment.getInstance(new TitleMsg2BtnFragment.ITitleTwoBtnFragCallback() {
                        @Override
                        public void rightClick() {
                            // Retry builds and sends a fresh request from the same idCardInfo, so
                            // the dialog can come back until the upload succeeds or the user
                            // cancels.
                            uploadIdCard(activity);
                        }

                        @Override
                        public void leftClick() {
                            finishFlow(response.retcode, response.retdesc);
                        }

                        @Override
                        public String getMsg() {
                            return response.retdesc;
                        }

                        @Override
                        public String getTitle() {
                            return "失败，是否重试？";
                        }

                        @Override
                        public String getLeft() {
                            return activity.getResources().getString(R.string.epaysdk_cancel);
                        }

                        @Override
                        public String getRight() {
                            return activity.getResources().getString(R.string.epaysdk_ok);
                        }
                    }), activity);

                }
            }

            // The begin activity is restarted before notifying, so the reported event carries an
            // activity that has already been asked to finish.
            private void finishFlow(String retcode, String retdesc) {
                restartBeginActivity(activity);
                notifyResult(new BaseEvent(retcode, retdesc, activity));
            }

        });
    }

    private void restartBeginActivity(FragmentActivity activity) {
        Intent intent = new Intent(activity, IDCardRecognizeBeginActivity.class);
        // CLEAR_TOP brings back the running begin activity and closes the activities above it. The
        // "extra_exit_task" flag is passed for it to read, and the current activity then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_exit_task", true);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Holds the card data for upload. The image setters store the Base64 text of the given bytes,
     * and every setter returns this so calls can be chained.
     */
    public static class IdCardInfo {

        String photo;
        String frontImg;
        String backImg;
        String name;
        String idcardNo;

        public IdCardInfo setPhoto(byte[] photo) {
            this.photo = SdkBase64.encode(photo);
            return this;
        }

        public IdCardInfo setFrontImg(byte[] frontImg) {
            this.frontImg = SdkBase64.encode(frontImg);
            return this;
        }

        public IdCardInfo setBackImg(byte[] backImg) {
            this.backImg = SdkBase64.encode(backImg);
            return this;
        }

        public IdCardInfo setName(String name) {
            this.name = name;
            return this;
        }

        public IdCardInfo setIdcardNo(String idcardNo) {
            this.idcardNo = idcardNo;
            return this;
        }

        /**
         * Images go in a nested "idcardImgs" object, while name and idcardNo sit at the top level.
         * Fields never set are left out, because putting a null value removes the key.
         */
        public JSONObject toJson() {
            JSONObject idcard = new JSONObject();
            JSONObject images = new JSONObject();
            try {
                images.put("frontImg", frontImg);
                images.put("backImg", backImg);
                idcard.put("idcardImgs", images);
                idcard.put("name", name);
                idcard.put("idcardNo", idcardNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return idcard;
        }

    }

}
