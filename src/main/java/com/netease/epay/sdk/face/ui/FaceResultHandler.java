/*
 * Turns the result code of a face-detection request into the next step of the flow. handleResult
 * exits at once through FaceRecognizeActivity.exitWithResult on "000000". The times-limited and
 * under-auditing codes are tracked and shown in a message fragment, and dismissing it exits with
 * the same code. The retry code shows a RetryFragment whose buttons either relaunch
 * FaceBeginActivity or exit. Any other code shows nothing and does not exit. The activity, code
 * and message given to the constructor are reused on every path.
 */
package com.netease.epay.sdk.face.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.face.R;

import java.util.HashMap;
import java.util.Map;

public class FaceResultHandler {

    /**
     * Server result codes this handler branches on; the success code "000000" is compared inline
     * instead.
     */
    interface ResultCode {
        String TIMES_LIMITED = "090084";//次数已达上限
        String UNDER_AUDITING = "090083";//审核中
        String RETRY = "090082";//提示重试
    }

    private FragmentActivity activity;
    private String resultCode;
    private String messageText;

    public FaceResultHandler(FragmentActivity activity, String resultCode, String messageText) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.messageText = messageText;
    }

    public void handleResult() {
        // Stays null on the success path and for unknown codes, so the show step at the end is
        // skipped for them.
        SdkFragment fragment = null;
        if ("000000".equals(resultCode))
            openFaceBeginWithResult();
        else if (ResultCode.TIMES_LIMITED.equals(resultCode) || ResultCode.UNDER_AUDITING.equals(resultCode)) {
            // Only two codes can reach this line, so anything that is not auditing is the
            // times-limit case: "090084" is tracked as result "timesLimit".
            String result = ResultCode.UNDER_AUDITING.equals(resultCode) ? "auditing" : "timesLimit";
            Map<String, String> eventMap = new HashMap<>(1);
            eventMap.put("result", result);
            trackEvent("faceDetectResult", eventMap);
            // The code and description the message fragment hands back are ignored; the exit uses
            // the original resultCode and messageText.
            fragment = OnlyMessageFragment.getInstance(resultCode, messageText, new OnlyMessageFragment.IOnlyMessageCallback() {
                @Override
                public void callback(String newRetcode, String newRetDesc) {
                    openFaceBeginWithResult();
                }
            });
        } else if (ResultCode.RETRY.equals(resultCode)) {
            // Both retry buttons record the same "faceDetectFail" condition; only the event name
            // differs.
            fragment = RetryFragment.newInstance(new RetryFragment.RetryCallback() {
                @Override
                public void onRetry() {
                    Map<String, String> eventMap = new HashMap<>(1);
                    eventMap.put("condition", "faceDetectFail");
                    trackEvent("retryDetect", eventMap);

                    openFaceBeginRetry();
                }

                @Override
                public void onCancel() {
                    Map<String, String> eventMap = new HashMap<>(1);
                    eventMap.put("condition", "faceDetectFail");
                    trackEvent("cancelRetryDetect", eventMap);

                    // Cancel exits with the original retry code and message, so the caller
                    // receives "090082" rather than a cancel code.
                    openFaceBeginWithResult();
                }

                @Override
                public String getLeftText() {
                    return activity.getString(R.string.epaysdk_cancel);
                }

                @Override
                public String getRightText() {
                    return activity.getString(R.string.epaysdk_nextFail);
                }
            });
        }
        if (fragment != null) {
            LogicUtil.showFragmentInActivity(fragment, activity);
        }
    }

    /**
     * All events from this handler are filed under the faceDetect category and label.
     */
    private void trackEvent(String event, Map<String, String> eventMap) {
        DATrackUtil.trackEvent(event, "faceDetect", "faceDetect", eventMap);
    }

    private void openFaceBeginWithResult() {
        FaceRecognizeActivity.exitWithResult(activity, resultCode, messageText);
    }

    /**
     * Starts a fresh detection with type 1, then finishes the hosting activity so it does not stay
     * underneath the new screen.
     */
    private void openFaceBeginRetry() {
        Intent intent = new Intent(activity, FaceBeginActivity.class);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
        activity.finish();
    }

}
