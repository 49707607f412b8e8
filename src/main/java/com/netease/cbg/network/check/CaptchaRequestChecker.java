/*
 * Handles the captcha check: when a result demands a captcha, the waiting handler is recorded and
 * a captcha dialog opens unless one is already live. A successful validation sends the validate
 * string to login.py with act captcha_auth, and a successful answer replays every recorded
 * handler, while cancelling the dialog drops them instead. Empty validations and dialog errors
 * show a toast and report app_captcha_error to TrackerHelper. captchaImgManager is the busy flag:
 * set by showCaptcha and reset to null by closeWindow, onValidate, onError and onCancel so the
 * next demand opens a new dialog; the validate, error and cancel callbacks post to the UI handler
 * before touching toasts or requests.
 */
package com.netease.cbg.network.check;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.TrackerHelper;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.nis.captcha.CaptchaListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CaptchaRequestChecker extends BaseRequestChecker {

    /**
     * Non-null while a dialog is in progress; onNeedCaptcha uses it so several requests hitting
     * the captcha check at once open only one dialog.
     */
    private CaptchaImgManager captchaImgManager;
    public static Thunder thunder;

    public CaptchaRequestChecker(Activity activity) {
        super(activity);
    }

    @Override
    public void onNeedCaptcha(final CbgAsyncHttpResponseHandler handler, JSONObject result) {
        if (thunder != null) {
            Class[] paramTypes = {CbgAsyncHttpResponseHandler.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{handler, result}, paramTypes, this, thunder, false, 1897)) {
                ThunderUtil.dropVoid(new Object[]{handler, result}, paramTypes, this, thunder, false, 1897);
                return;
            }
        }
        // The handler is recorded even when a dialog is already open, so a request arriving
        // mid-captcha is replayed with the others once validation succeeds.
        super.onNeedCaptcha(handler, result);
        if (captchaImgManager == null) {
            // showCaptcha assigns captchaImgManager, so the start call below depends on it running
            // first.
            showCaptcha();
            captchaImgManager.start();
        }
    }

    private void showCaptcha() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1894)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1894);
            return;
        }
        captchaImgManager = new CaptchaImgManager(mActivity);
        captchaImgManager.setTimeout(15000);
        captchaImgManager.setCaptchaId("YOUR_CAPTCHA_ID");
        captchaImgManager.setCaptchaListener(new CaptchaListener() {
            public static Thunder thunder;

            @Override
            public void onReady(boolean display) {
            }

            @Override
            public void closeWindow() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1889)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1889);
                    return;
                }
                // Closing the window frees the slot without touching recorded handlers; they stay
                // queued until a later validation replays them or a cancel clears them.
                captchaImgManager = null;
            }

            @Override
            public void onValidate(final String result, final String validate, final String msg) {
                if (thunder != null) {
                    Class[] paramTypes = {String.class, String.class, String.class};
                    if (ThunderUtil.canDrop(new Object[]{result, validate, msg}, paramTypes, this, thunder, false, 1891)) {
                        ThunderUtil.dropVoid(new Object[]{result, validate, msg}, paramTypes, this, thunder, false, 1891);
                        return;
                    }
                }
                // Cleared before posting, so a captcha demand arriving meanwhile can open a fresh
                // dialog.
                captchaImgManager = null;
                HandlerUtil.getUIHandler().post(new Runnable() {
                    public static Thunder thunder;

                    @Override
                    public void run() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1887)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1887);
                        } else {
                            // A non-empty validate string goes to the server check; an empty one
                            // shows "验证失败" (verification failed), is tracked with detail "empty",
                            // and leaves the handlers queued.
                            if (validate.length() > 0) {
                                verifyCaptcha(validate);
                            } else {
                                ToastUtils.show(mActivity, "验证失败");
                                TrackerHelper.get().traceAppError("app_captcha_error", "empty");
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(final String errormsg) {
                if (thunder != null) {
                    Class[] paramTypes = {String.class};
                    if (ThunderUtil.canDrop(new Object[]{errormsg}, paramTypes, this, thunder, false, 1890)) {
                        ThunderUtil.dropVoid(new Object[]{errormsg}, paramTypes, this, thunder, false, 1890);
                        return;
                    }
                }
                HandlerUtil.getUIHandler().post(new Runnable() {
                    public static Thunder thunder;

                    @Override
                    public void run() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1886)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1886);
                        } else {
                            ToastUtils.show(mActivity, "验证码请求失败");
                            // The SDK message follows the errormsg: prefix, so a message "timeout"
                            // is tracked as errormsg:timeout.
                            TrackerHelper.get().traceAppError("app_captcha_error", "errormsg:" + errormsg);
                        }
                    }
                });
                // Cleared right after posting, not inside the Runnable, so the slot is free before
                // the toast appears.
                captchaImgManager = null;
            }

            @Override
            public void onCancel() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1892)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1892);
                    return;
                }
                HandlerUtil.getUIHandler().post(new Runnable() {
                    public static Thunder thunder;

                    @Override
                    public void run() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1888)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1888);
                        } else {
                            // The parameter check is cancelled only while still RUNNING;
                            // cancel(true) may interrupt its background thread, and onCancelled
                            // then nulls the task field.
                            if (captchaImgManager != null && captchaImgManager.getUserCaptchaTask() != null
                                    && captchaImgManager.getUserCaptchaTask().getStatus() == AsyncTask.Status.RUNNING) {
                                captchaImgManager.getUserCaptchaTask().cancel(true);
                            }
                            captchaImgManager = null;
                            // Cancelling abandons the interrupted requests: queued handlers are
                            // dropped without running again.
                            clearAllRequest();
                        }
                    }
                });
            }
        });
    }

    private void showToast(String msg) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{msg}, paramTypes, this, thunder, false, 1895)) {
                ThunderUtil.dropVoid(new Object[]{msg}, paramTypes, this, thunder, false, 1895);
                return;
            }
        }
        // Shown with LENGTH_LONG and centered on screen.
        Toast toast = Toast.makeText(mActivity, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void verifyCaptcha(String validate) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{validate}, paramTypes, this, thunder, false, 1896)) {
                ThunderUtil.dropVoid(new Object[]{validate}, paramTypes, this, thunder, false, 1896);
                return;
            }
        }
        // Null or empty validate shows a centered "验证失败" toast and sends nothing.
        if (TextUtils.isEmpty(validate)) {
            showToast("验证失败");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "captcha_auth");
        params.put("validate_str", validate);
        // Sent via the current product's Http.get to login.py with params {act=captcha_auth,
        // validate_str=<validate>}, passing "加载中..." (loading) as the handler's loading text.
        ProductFactory.getCurrent().Http.get("login.py", params, new CbgAsyncHttpResponseHandler(mActivity, "加载中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject result) {
                if (thunder != null) {
                    Class[] paramTypes = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{result}, paramTypes, this, thunder, false, 1893)) {
                        ThunderUtil.dropVoid(new Object[]{result}, paramTypes, this, thunder, false, 1893);
                        return;
                    }
                }
                // Only a successful reply replays the queued handlers; onError is not overridden
                // here, so a failed check replays nothing.
                restartAllRequest();
            }
        });
    }
}
