/* Stand-in for the closed captcha SDK com.netease.nis.captcha: start() shows a loading dialog,
 * Validate() replaces it with a dialog asking for an answer. Any non-empty answer passes (its proof
 * is the captcha id and the answer); an empty one fails; backing out cancels. */
package com.netease.nis.captcha;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

public class Captcha {
    private static final String TAG = "Captcha";

    private final Context context;
    private boolean canceledOnTouchOutside = true;
    private boolean progressCanceledOnTouchOutside = true;
    private String captchaId;
    private CaptchaListener listener;
    private boolean debug;
    private int timeout;
    private ProgressDialog progressDialog;

    public Captcha(Context context) {
        this.context = context;
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        canceledOnTouchOutside = canceled;
    }

    public void setProgressDialogCanceledOnTouchOutside(boolean canceled) {
        progressCanceledOnTouchOutside = canceled;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setCaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Milliseconds the loading may take; this stand-in loads nothing, so it is only logged.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * True when an id and a listener are set. It may run off the main thread.
     */
    public boolean checkParams() {
        return !TextUtils.isEmpty(captchaId) && listener != null;
    }

    public void start() {
        if (debug) {
            Log.d(TAG, "start, id=" + captchaId + ", timeout=" + timeout);
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(progressCanceledOnTouchOutside);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        progressDialog.show();
    }

    public void Validate() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        final EditText answer = new EditText(context);
        answer.setHint("输入任意内容通过验证");
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("安全验证")
                .setView(answer)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = answer.getText().toString().trim();
                        if (text.length() > 0) {
                            listener.onValidate("true", captchaId + ":" + text, "");
                        } else {
                            listener.onValidate("false", "", "empty answer");
                        }
                        listener.closeWindow();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                        listener.closeWindow();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        listener.onReady(true);
    }
}
