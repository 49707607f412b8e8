/*
 * Callbacks for results demanding an OTP check, a captcha or a new session, each given the pending
 * handler and result.
 */
package com.netease.cbg.network;

import org.json.JSONObject;

public interface OnRequestCheckListener {
    void onNeedCheckOtp(CbgAsyncHttpResponseHandler handler, JSONObject result);

    void onNeedCaptcha(CbgAsyncHttpResponseHandler handler, JSONObject result);

    void onSessionTimeout(CbgAsyncHttpResponseHandler handler, JSONObject result);
}
