/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.ui.OnlyMessageFragment: a
 * message with one OK button, which hands the code and message on. */
package com.netease.epay.sdk.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class OnlyMessageFragment extends SdkFragment {
    private String code;
    private String msg;
    private IOnlyMessageCallback callback;

    public interface IOnlyMessageCallback {
        void callback(String newRetcode, String newRetDesc);
    }

    public static OnlyMessageFragment getInstance(String code, String msg, IOnlyMessageCallback callback) {
        OnlyMessageFragment fragment = new OnlyMessageFragment();
        fragment.code = code;
        fragment.msg = msg;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAllowingStateLoss();
                        if (callback != null) {
                            callback.callback(code, msg);
                        }
                    }
                })
                .create();
    }
}
