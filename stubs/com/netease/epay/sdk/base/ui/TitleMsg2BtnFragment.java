/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.ui.TitleMsg2BtnFragment: a
 * dialog with a title, a message and two buttons, all given by its callback. */
package com.netease.epay.sdk.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class TitleMsg2BtnFragment extends SdkFragment {
    private ITitleTwoBtnFragCallback callback;

    public interface ITitleTwoBtnFragCallback {
        String getTitle();

        String getMsg();

        String getLeft();

        String getRight();

        void leftClick();

        void rightClick();
    }

    public static TitleMsg2BtnFragment getInstance(ITitleTwoBtnFragCallback callback) {
        TitleMsg2BtnFragment fragment = new TitleMsg2BtnFragment();
        fragment.callback = callback;
        return fragment;
    }

    /**
     * The left button is the negative one, the right one the positive; either closes the dialog
     * before its click runs.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(callback.getTitle())
                .setMessage(callback.getMsg())
                .setNegativeButton(callback.getLeft(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAllowingStateLoss();
                        callback.leftClick();
                    }
                })
                .setPositiveButton(callback.getRight(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAllowingStateLoss();
                        callback.rightClick();
                    }
                })
                .create();
    }
}
