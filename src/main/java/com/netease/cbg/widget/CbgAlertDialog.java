/*
 * Wraps a single-message alert built on an AlertDialog with the CbgDialog style and the
 * alert_dialog layout. Callers set the title, message, button text, cancelability and listeners,
 * then call show. show builds a new dialog through createDialog each time and prints any exception
 * instead of throwing it. The cancel button and divider are only looked up in createDialog, so
 * showCancelBtnView has an effect only after show. cancelable and the cancel listener are also
 * read there, so they must be set before show.
 */
package com.netease.cbg.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

@Deprecated
public class CbgAlertDialog {
    /**
     * When this field is set and ThunderUtil.canDrop accepts a call with that method's id, the
     * method body is replaced by ThunderUtil.dropVoid. The non-setter methods here begin with that
     * guard.
     */
    public static Thunder thunder;

    private Context context;
    private String title;
    private String message;
    private String buttonText;
    /**
     * Defaults to true, so the back key can cancel the dialog unless the five-argument constructor
     * passes false.
     */
    private boolean cancelable = true;
    private CbgAlertDialogClickListener clickListener = null;
    private DialogInterface.OnCancelListener cancelListener = null;
    private Button cancelButton;
    private View dividerView;

    public CbgAlertDialog(Context context, String title, String message, String buttonText) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    public CbgAlertDialog(Context context, String title, String message, String buttonText,
                          boolean cancelable) {
        this(context, title, message, buttonText);
        this.cancelable = cancelable;
    }

    public void show() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2183)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2183);
            return;
        }
        // Exceptions raised while building the dialog are printed and swallowed, so show does not
        // throw them to the caller.
        try {
            createDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createDialog() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2184)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2184);
            return;
        }
        // A fresh dialog is created on every call, and the button and divider fields are
        // overwritten to point at the newest one.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.CbgDialog).create();
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.setCancelable(cancelable);
        dialog.show();
        // The custom layout is installed after show, and the view lookups below depend on it, so
        // they must come after setContentView.
        dialog.setContentView(R.layout.alert_dialog);
        ((TextView) dialog.findViewById(R.id.alert_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.alert_msg)).setText(message);
        final Button alertBtn = (Button) dialog.findViewById(R.id.alert_btn);
        alertBtn.setText(buttonText);
        // The cancel button is kept in a field so that showCancelBtnView can reveal it later.
        cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            // Each anonymous listener has its own thunder field and id, separate from those of the
            // outer class.
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 2181)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 2181);
                        return;
                    }

                }
                // cancel also fires the cancel listener, if one was set before show.
                dialog.cancel();
            }
        });
        dividerView = dialog.findViewById(R.id.view_divider);
        alertBtn.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 2182)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 2182);
                        return;
                    }
                }
                // The main button cancels first, so any cancel listener runs as well, and only
                // then is clickListener notified.
                dialog.cancel();
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
    }

    public void setClickListener(CbgAlertDialogClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener){
        this.cancelListener = listener;
    }

    public void showCancelBtnView() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2185)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2185);
            return;
        }
        // Both views are null until show has run, so this does nothing before then.
        if (cancelButton != null && dividerView != null) {
            cancelButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    public interface CbgAlertDialogClickListener {
        void onClick();
    }
}
