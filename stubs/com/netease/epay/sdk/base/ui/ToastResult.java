/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.ui.ToastResult: a toast
 * that tells the result of a step. */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastResult {
    private final Toast toast;

    private ToastResult(Toast toast) {
        this.toast = toast;
    }

    /**
     * Success and failure show alike here, as the plain text.
     */
    public static ToastResult makeToast(Context context, boolean success, String text) {
        return new ToastResult(Toast.makeText(context, text, Toast.LENGTH_SHORT));
    }

    public void show() {
        toast.show();
    }
}
