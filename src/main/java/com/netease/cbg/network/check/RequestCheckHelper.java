/*
 * Fans out request-check events to three checkers that the constructor creates together. OTP
 * demands go to MibaoCheckHelper, captcha demands to CaptchaRequestChecker, and session timeouts
 * to SessionTimeOutChecker. Each child gets the same activity, so their dialogs and toasts appear
 * on one screen. release tears down this object's base state and then each child in turn.
 */
package com.netease.cbg.network.check;

import android.app.Activity;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;

import org.json.JSONObject;

public class RequestCheckHelper extends BaseRequestChecker {
    private MibaoCheckHelper mibaoChecker;
    private SessionTimeOutChecker sessionTimeOutChecker;
    private CaptchaRequestChecker captchaChecker;
    /**
     * When set and ThunderUtil.canDrop accepts a call, dropVoid runs instead and the delegating
     * body is skipped.
     */
    public static Thunder thunder;

    public RequestCheckHelper(Activity activity) {
        super(activity);
        mibaoChecker = new MibaoCheckHelper(activity);
        // Creating this checker registers its login-success receiver at once, and it stays
        // registered until release is called.
        sessionTimeOutChecker = new SessionTimeOutChecker(activity);
        captchaChecker = new CaptchaRequestChecker(activity);
    }

    @Override
    public void onNeedCheckOtp(CbgAsyncHttpResponseHandler httpHandler, JSONObject jsonRet) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{CbgAsyncHttpResponseHandler.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{httpHandler, jsonRet}, argTypes, this, thunder, false, 1912)) {
                ThunderUtil.dropVoid(new Object[]{httpHandler, jsonRet}, argTypes, this, thunder, false, 1912);
                return;
            }
        }
        // Only the child checker handles the event; this object's own base onNeedCheckOtp is not
        // invoked, and the same holds for the other two events.
        mibaoChecker.onNeedCheckOtp(httpHandler, jsonRet);
    }

    @Override
    public void onNeedCaptcha(CbgAsyncHttpResponseHandler httpHandler, JSONObject jsonRet) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{CbgAsyncHttpResponseHandler.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{httpHandler, jsonRet}, argTypes, this, thunder, false, 1913)) {
                ThunderUtil.dropVoid(new Object[]{httpHandler, jsonRet}, argTypes, this, thunder, false, 1913);
                return;
            }
        }
        captchaChecker.onNeedCaptcha(httpHandler, jsonRet);
    }

    @Override
    public void onSessionTimeout(CbgAsyncHttpResponseHandler httpHandler, JSONObject jsonRet) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{CbgAsyncHttpResponseHandler.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{httpHandler, jsonRet}, argTypes, this, thunder, false, 1914)) {
                ThunderUtil.dropVoid(new Object[]{httpHandler, jsonRet}, argTypes, this, thunder, false, 1914);
                return;
            }
        }
        sessionTimeOutChecker.onSessionTimeout(httpHandler, jsonRet);
    }

    @Override
    public void release() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1915)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 1915);
                return;
            }
        }
        // Each child is released because each was built here; skipping this would leave the
        // session checker's receiver registered for the activity.
        super.release();
        sessionTimeOutChecker.release();
        captchaChecker.release();
        mibaoChecker.release();
    }
}
