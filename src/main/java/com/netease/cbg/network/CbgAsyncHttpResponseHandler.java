/*
 * Turns the outcome of one HTTP request into UI and tracing. onStart shows an optional progress
 * dialog. dispatchSuccess or dispatchErrorInfo record the result on a NetRequestAction and route
 * it. onFinish then passes that action to TrackerHelper and dismisses the dialog. Errors with code
 * 2 carry an exception and end as a toast; errors with code 1 carry a server status and JSON body,
 * which are switched to session-timeout, OTP, licence, captcha or generic dialogs. The request
 * that uses the handler registers itself so runAgain can resend it, and the event methods first
 * let the static thunder, when set, take the call over.
 */
package com.netease.cbg.network;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.netease.cbg.common.LicenseDialogMgr;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.TrackerHelper;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.statis.NetRequestAction;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbg.widget.CbgProgressDialog;
import com.netease.cbgbase.utils.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CbgAsyncHttpResponseHandler {
    // 非空时，各方法先交由其判断是否拦截调用
    public static Thunder thunder;
    /**
     * Used as the context for dialogs and toasts, and checked for OnRequestCheckListener so the
     * activity itself can handle session timeout, OTP and captcha; onFinish and onException allow
     * it to be null.
     */
    protected Activity mActivity;
    /**
     * Set only by the progress dialog's cancel listener; once true, onException stops showing its
     * toast.
     */
    protected boolean mCancelByUser = false;

    public Context getContext() {
        return mActivity;
    }

    /**
     * Turned on only by setDialog; onStart and onFinish create and dismiss the dialog only while
     * it is true.
     */
    private boolean mShowProgressDialog = false;
    private String mProgressMsg;
    private CbgProgressDialog mProgressDialog = null;
    private boolean mDialogCancelable = false;
    /**
     * Stays 0f until setDialogDim is called, and is applied to every dialog onStart builds.
     */
    private float mDialogDim;
    /**
     * Per-handler tracing record: created here or replaced by setNetRequestAction, filled with URL
     * and params by CbgHttpRequest.run, marked by traceNet in the dispatch paths and handed to
     * TrackerHelper in onFinish.
     */
    private NetRequestAction mNetRequestAction;
    /**
     * Null until a CbgHttpRequest is constructed with this handler; while null, runAgain does
     * nothing.
     */
    private CbgHttpRequest mCbgHttpRequest;

    public CbgAsyncHttpResponseHandler(Activity activity) {
        mActivity = activity;
        mNetRequestAction = new NetRequestAction();
    }

    /**
     * Shortcut for a progress dialog with the given message that the user cannot cancel.
     */
    public CbgAsyncHttpResponseHandler(Activity activity, String progressDialogMsg) {
        this(activity);
        setDialog(progressDialogMsg, false);
    }

    /**
     * Takes effect only if called before onStart, which reads these fields when the request
     * starts.
     */
    public void setDialog(String progressDialogMsg, boolean cancelable) {
        mShowProgressDialog = true;
        mProgressMsg = progressDialogMsg;
        mDialogCancelable = cancelable;
    }

    public void setDialogDim(float dim) {
        mDialogDim = dim;
    }

    public void onStart() {
        // When thunder is set and canDrop accepts this call, dropVoid handles it and the normal
        // body is skipped; the same guard opens each event method below.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1850)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1850);
            return;
        }
        if (mShowProgressDialog) {
            // A new dialog is built on every start, so a rerun through runAgain gets its own
            // dialog.
            mProgressDialog = new CbgProgressDialog(mActivity, mProgressMsg, mDialogCancelable);
            mProgressDialog.setDim(mDialogDim);
            // A user cancel sets mCancelByUser before onCancel traces it, so a later exception on
            // this handler is not toasted.
            mProgressDialog.setCancelListener(new CbgProgressDialog.CbgProgressDialogCanceledByUserListener() {
                public static Thunder thunder;

                @Override
                public void canceledByUser() {
                    if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1849)) {
                        ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1849);
                        return;
                    }
                    mCancelByUser = true;
                    onCancel();
                }
            });
            mProgressDialog.show();
        }
    }

    public void onFinish() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1851)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1851);
            return;
        }
        // Tracing comes before the activity checks, so the request is recorded even if the
        // activity is gone or finishing.
        TrackerHelper.get().trace(getNetRequestAction());
        if (mActivity == null) {
            return;
        }
        // While the activity is finishing, the dialog is left untouched and its reference kept.
        if (mActivity.isFinishing()) {
            return;
        }
        if (mShowProgressDialog && mProgressDialog != null) {
            mProgressDialog.cancel();
            // Clearing the reference makes a second onFinish skip the cancel.
            mProgressDialog = null;
        }
    }


    /**
     * Final, so the exception trace below happens even when a subclass overrides onError; status
     * errors (code 1) are traced inside onError instead.
     */
    public final void dispatchErrorInfo(ErrorInfo errorInfo) {
        if (thunder != null) {
            Class[] paramTypes = {ErrorInfo.class};
            if (ThunderUtil.canDrop(new Object[]{errorInfo}, paramTypes, this, thunder, false, 1852)) {
                ThunderUtil.dropVoid(new Object[]{errorInfo}, paramTypes, this, thunder, false, 1852);
                return;
            }
        }
        // code 2：请求异常
        if (errorInfo.code == 2) {
            // Records the same user-facing text the toast would show, e.g. an IOException is
            // traced as the network connection message.
            getNetRequestAction().traceNet(1, -1, volleyErrorMsg(errorInfo.exception));
        }
        onError(errorInfo);
    }

    /**
     * Final, so the success trace is written before the subclass's onSuccess runs, even if that
     * code throws.
     */
    public final void dispatchSuccess(JSONObject response) {
        if (thunder != null) {
            Class[] paramTypes = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{response}, paramTypes, this, thunder, false, 1853)) {
                ThunderUtil.dropVoid(new Object[]{response}, paramTypes, this, thunder, false, 1853);
                return;
            }
        }
        mNetRequestAction.traceNet(-1, 1, "None error.");
        onSuccess(response);
    }

    public void onError(ErrorInfo errorInfo) {
        if (thunder != null) {
            Class[] paramTypes = {ErrorInfo.class};
            if (ThunderUtil.canDrop(new Object[]{errorInfo}, paramTypes, this, thunder, false, 1854)) {
                ThunderUtil.dropVoid(new Object[]{errorInfo}, paramTypes, this, thunder, false, 1854);
                return;
            }
        }
        // code 2：请求异常；code 1：返回状态错误
        if (errorInfo.code == 2) {
            onException(errorInfo.exception);
        } else if (errorInfo.code == 1) {
            // json_code is the server status; e.g. status 3 matches RESPONSE_NEED_CAPTCHA, calls
            // onNeedCaptcha and traces (3, 3, ...).
            final int status = errorInfo.json_code;
            final JSONObject response = errorInfo.result;
            switch (status) {
                case CbgHttpRequest.RESPONSE_SESSION_TIME_OUT:
                    onSessionTimeout(response);
                    mNetRequestAction.traceNet(2, status, "Net error or timeout.");
                    break;
                // The OTP and licence cases below record no traceNet here.
                case CbgHttpRequest.RESPONSE_MIMBAO:
                    // An activity implementing OnRequestCheckListener receives this handler and
                    // the response; any other activity gets only a toast.
                    if (mActivity instanceof OnRequestCheckListener) {
                        ((OnRequestCheckListener) mActivity).onNeedCheckOtp(this, response);
                    } else {
                        ToastUtils.show(mActivity, "需要验证密保");
                    }
                    break;
                case CbgHttpRequest.RESPONSE_SHOW_LICENCE_DIALOG:
                    LicenseDialogMgr.showLicenseDialog(mActivity);
                    break;
                case CbgHttpRequest.RESPONSE_NEED_CAPTCHA:
                    onNeedCaptcha(response);
                    mNetRequestAction.traceNet(3, status, "Error with code.");
                    break;
                case CbgHttpRequest.RESPONSE_ERROR:
                    onInvalidResult(response);
                    mNetRequestAction.traceNet(3, status, "Error with code.");
                    break;
                // Any status without a case, e.g. 6, gets a generic server-error dialog;
                // CbgHttpRequest builds code 1 only for statuses other than 1.
                default:
                    CbgAlertDialog dialog = new CbgAlertDialog(mActivity, "提示",
                            "服务器错误，请稍候重试", "确定");
                    dialog.show();
                    mNetRequestAction.traceNet(3,
                            status, "请求结果状态错误");
            }
        }
    }

    /**
     * Only shows text; the trace for this path was already written in dispatchErrorInfo.
     */
    public void onException(Throwable error) {
        if (thunder != null) {
            Class[] paramTypes = {Throwable.class};
            if (ThunderUtil.canDrop(new Object[]{error}, paramTypes, this, thunder, false, 1855)) {
                ThunderUtil.dropVoid(new Object[]{error}, paramTypes, this, thunder, false, 1855);
                return;
            }
        }
        // No toast after a user cancel or once the activity is null or finishing.
        if (!mCancelByUser && mActivity != null && !mActivity.isFinishing()) {
            Toast.makeText(mActivity, volleyErrorMsg(error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps an exception to user text: any IOException, including subclasses such as socket
     * timeouts, gives the network message; a JSONException gives the request-error message;
     * anything else gives the prefix plus the simple class name, e.g. NullPointerException becomes
     * "异常NullPointerException".
     */
    private String volleyErrorMsg(Throwable error) {
        if (thunder != null) {
            Class[] paramTypes = {Throwable.class};
            if (ThunderUtil.canDrop(new Object[]{error}, paramTypes, this, thunder, false, 1856)) {
                // Here the interceptor supplies the returned text instead of the mapping below.
                return ((String) ThunderUtil.drop(new Object[]{error}, paramTypes, this, thunder, false, 1856));
            }
        }
        if (error instanceof IOException) {
            return "网络连接异常，请检查后重试";
        } else if (error instanceof JSONException) {
            return "网络请求错误p，请检查后重试";
        } else {
            return String.format("异常%s", error.getClass().getSimpleName());
        }
    }

    /**
     * Called for status RESPONSE_ERROR; shows the server's "msg" field as the dialog text.
     */
    public void onInvalidResult(JSONObject data) {
        if (thunder != null) {
            Class[] paramTypes = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{data}, paramTypes, this, thunder, false, 1857)) {
                ThunderUtil.dropVoid(new Object[]{data}, paramTypes, this, thunder, false, 1857);
                return;
            }
        }
        try {
            String error = data.getString("msg");
            CbgAlertDialog dialog = new CbgAlertDialog(mActivity, "提示", error, "确定");
            dialog.show();
        } catch (JSONException e) {
            CbgAlertDialog dialog = new CbgAlertDialog(mActivity, "提示", "解析错误信息失败", "确定");
            dialog.show();
        }
    }

    public void onSessionTimeout(JSONObject data) {
        if (thunder != null) {
            Class[] paramTypes = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{data}, paramTypes, this, thunder, false, 1858)) {
                ThunderUtil.dropVoid(new Object[]{data}, paramTypes, this, thunder, false, 1858);
                return;
            }
        }
        // A listener activity decides how to handle the timeout; otherwise the user is told and
        // the local login is cleared.
        if (mActivity instanceof OnRequestCheckListener) {
            ((OnRequestCheckListener) mActivity).onSessionTimeout(this, data);
        } else {
            CbgAlertDialog dialog = new CbgAlertDialog(mActivity, "提示", "登录超时，请重新登录",
                    "确定");
            dialog.show();
            LoginInformation.getInstance().clearLogin();
        }
    }


    /**
     * Reached from the dialog's cancel listener and from CbgHttpRequest's cancel callback;
     * overrides should call super to keep the trace.
     */
    public void onCancel() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1859)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1859);
            return;
        }
        getNetRequestAction().traceNet(4, -1, "user cancel");
    }

    public abstract void onSuccess(JSONObject result);

    /**
     * Resends the same request object with its URL, method and merged params; run calls onStart
     * again, so the dialog and tracing start over.
     */
    public void runAgain() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1860)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1860);
            return;
        }
        if (mCbgHttpRequest != null) {
            mCbgHttpRequest.run();
        }
    }

    public void onNeedCaptcha(JSONObject result) {
        if (thunder != null) {
            Class[] paramTypes = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{result}, paramTypes, this, thunder, false, 1861)) {
                ThunderUtil.dropVoid(new Object[]{result}, paramTypes, this, thunder, false, 1861);
                return;
            }
        }
        // Any exception from the listener is caught and the same rate-limit dialog is shown
        // instead.
        try {
            if (mActivity instanceof OnRequestCheckListener) {
                ((OnRequestCheckListener) mActivity).onNeedCaptcha(this, result);
            } else {
                CbgAlertDialog dialog = new CbgAlertDialog(mActivity, "提示",
                        "您访问太频繁了！", "确定");
                dialog.show();
            }
        } catch (Exception e) {
            CbgAlertDialog dialog = new CbgAlertDialog(mActivity, "提示", "您访问太频繁了！",
                    "确定");
            dialog.show();
        }
    }

    /**
     * Must be set before run, since run writes URL and params into whichever action is current at
     * that moment.
     */
    public void setNetRequestAction(NetRequestAction netRequestAction) {
        mNetRequestAction = netRequestAction;
    }

    public NetRequestAction getNetRequestAction() {
        return mNetRequestAction;
    }

    /**
     * Called from CbgHttpRequest's constructor; a handler used for several requests keeps only the
     * last one.
     */
    public void setCbgHttpRequest(CbgHttpRequest cbgHttpRequest) {
        this.mCbgHttpRequest = cbgHttpRequest;
    }
}
