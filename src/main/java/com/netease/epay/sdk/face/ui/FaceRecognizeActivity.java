/* FaceRecognizeActivity: the liveness check. The recognition SDK's stand-in cannot start one, so the page hands over at once
 * to FacePauseActivity, which offers a retry or ends the flow. */
package com.netease.epay.sdk.face.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.face.support.LivenessHelper;
import com.sensetime.library.finance.liveness.LivenessCode;

public class FaceRecognizeActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        LivenessCode code = LivenessHelper.initLivenessApi(this);
        // Any type but 1, 2 and 3 gives FacePauseActivity's general "recognition failed" message.
        Intent intent = new Intent(this, FacePauseActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("title", "人脸识别");
        intent.putExtra("msg", "活体检测无法启动：" + code);
        startActivity(intent);
        finish();
    }

    /**
     * Ends recognition with this result: FaceBeginActivity takes it to the "face" controller, and
     * the screens above it close.
     */
    public static void exitWithResult(Activity activity, String code, String msg) {
        Intent intent = new Intent(activity, FaceBeginActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("msg", msg);
        intent.putExtra("type", 2);
        // CLEAR_TOP closes the activities above an existing FaceBeginActivity, so the result does
        // not stack a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
