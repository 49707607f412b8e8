/*
 * Shows a dialog holding only a progress message and closes it on request. show builds a new
 * AlertDialog through showInternal and catches any Throwable. showInternal applies the dim amount
 * to the window, fills the progress_dialog layout and installs a back-key handler. The dialog
 * field holds the most recently shown dialog, which cancel closes. dim, cancelable and the
 * listener are read during showInternal, so they must be set before show.
 */
package com.netease.cbg.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class CbgProgressDialog {
    public static Thunder thunder;

    private Context context;
    private String message;
    private boolean cancelable;
    private AlertDialog dialog;
    private CbgProgressDialogCanceledByUserListener cancelListener = null;

    /**
     * Window dim amount, 0 by default so the background is not darkened; it is applied only during
     * showInternal.
     */
    float dim = 0;

    public CbgProgressDialog(Context context, String message, boolean cancelable) {
        this.context = context;
        this.message = message;
        this.cancelable = cancelable;
    }

    public CbgProgressDialog(Context context, String message) {
        this(context, message, false);
    }

    public void setDim(float dim) {
        this.dim = dim;
    }

    public void show() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2187)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2187);
            return;
        }
        // Catching Throwable means even errors raised while building the dialog do not escape
        // show; calling showInternal directly bypasses this.
        try {
            showInternal();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showInternal() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2188)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2188);
            return;
        }
        dialog = new AlertDialog.Builder(context, R.style.CbgDialog).create();
        dialog.show();

        // The window attributes are read and written after show, and the dim value replaces the
        // one the dialog's window had.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = dim;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setContentView(R.layout.progress_dialog);
        ((TextView) dialog.findViewById(R.id.progress_tip)).setText(message);
        // Cancelability is applied after the content is set, and it also gates the back-key
        // handler below.
        dialog.setCancelable(cancelable);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public static Thunder thunder;

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{DialogInterface.class, int.class, KeyEvent.class};
                    if (ThunderUtil.canDrop(new Object[]{dialog, keyCode, event}, argTypes, this, thunder, false, 2186)) {
                        return (Boolean) ThunderUtil.drop(new Object[]{dialog, keyCode, event}, argTypes, this, thunder, false, 2186);
                    }

                }
                // Only a back-key event with a repeat count of 0 on a cancelable dialog counts.
                // The user listener is told before the dialog is cancelled, and cancel() itself
                // never calls it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && cancelable) {
                    if (cancelListener != null) {
                        cancelListener.canceledByUser();
                    }
                    CbgProgressDialog.this.dialog.cancel();
                }
                // Returning false lets the dialog's default key handling run as well.
                return false;
            }
        });
    }

    public void cancel() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2189)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2189);
            return;
        }
        // Before show the dialog field is null; the resulting exception is swallowed, so cancel
        // then does nothing.
        try {
            dialog.cancel();
        } catch (Exception ignored) {
        }
    }

    public void setCancelListener(CbgProgressDialogCanceledByUserListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface CbgProgressDialogCanceledByUserListener {
        void canceledByUser();
    }
}
