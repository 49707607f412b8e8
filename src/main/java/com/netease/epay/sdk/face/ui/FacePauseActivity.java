/*
 * Shows a two-button dialog after a face-liveness attempt is interrupted, so the user can restart
 * detection or give it up. The dialog text comes from the launching intent. The "title" extra
 * becomes the heading, the integer "type" extra picks one of four fixed messages, and the "msg"
 * extra is passed on as the failure description if the user cancels. Both buttons record a
 * tracking event before they act.
 */
package com.netease.epay.sdk.face.ui;

import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TitleMsg2BtnFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.face.R;

import java.util.HashMap;
import java.util.Map;

public class FacePauseActivity extends SdkActivity {
    /**
     * Read from the "type" extra and defaults to 1 when the extra is absent; 1, 2 and 3 select
     * specific retry hints, and any other value falls back to the generic error message.
     */
    private int messageType;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_common_activity_liveness);
        messageType = getIntent().getIntExtra("type", 1);
        LogicUtil.showFragmentInActivity(TitleMsg2BtnFragment.getInstance(new TitleMsg2BtnFragment.ITitleTwoBtnFragCallback() {
            @Override
            public String getTitle() {
                return getIntent().getStringExtra("title");
            }

            @Override
            public String getMsg() {

                return messageType == 1 ? "请保持程序在前台进行，重试一次" :
                        messageType == 2 ? "动作幅度过大，请保持人脸在屏幕中央，重试一次" :
                                messageType == 3 ? "请在规定时间内完成指定动作，重试一次" : "人脸识别出错，是否重试一次";
            }

            @Override
            public String getLeft() {
                return getResources().getString(R.string.epaysdk_cancel);
            }

            @Override
            public String getRight() {
                return getResources().getString(R.string.epaysdk_ok);
            }

            @Override
            public void rightClick() {
                // Retry closes this screen and opens FaceBeginActivity with type 1, which starts a
                // new detection.
                trackDetectAction("retryDetect");

                finish();
                Intent intent = new Intent(FacePauseActivity.this, FaceBeginActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }

            @Override
            public void leftClick() {
                trackDetectAction("cancelRetryDetect");

                // Cancel ends the whole flow through FaceRecognizeActivity.exitWithResult with
                // code "-202" and the caller-supplied "msg" text.
                finish();
                FaceRecognizeActivity.exitWithResult(FacePauseActivity.this, "-202", getIntent().getStringExtra("msg"));
            }
        }), FacePauseActivity.this);

    }

    /**
     * Every event sent from here carries condition "entryDetectFail" under the faceDetect
     * category, so only the action name tells retry apart from cancel.
     */
    private void trackDetectAction(String action) {
        Map<String, String> eventMap = new HashMap<>(1);
        // 失败后的操作
        eventMap.put("condition", "entryDetectFail");
        DATrackUtil.trackEvent(action, "faceDetect", "faceDetect", eventMap);
    }
}
