/*
 * Builds a confirm dialog with an optional title, a message and two buttons, and reports which
 * button or the Back key closed it. The texts and the cancelable flag are fixed at construction.
 * Listeners are set through setters and read only when a button or key fires, so they may be set
 * before or after a show call. show() and showCustomStyle() each create a fresh AlertDialog with
 * the same layout and wiring; the only difference is that showCustomStyle() renders the message as
 * HTML. Each button and Back cancel the dialog before calling the matching listener.
 */
package com.netease.cbg.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cbg.R;

/**
 * 带有标题的确认Dialog
 */

public class CbgConfirmDialog {
    private Context context = null;

    private String message = null;
    private String title = null;
    private String leftButtonText = null;
    private String rightButtonText = null;
    /**
     * Defaults to true; only the six-argument constructor changes it.
     */
    private boolean cancelable = true;

    private CbgConfirmDialogClickListener clickListener = null;
    private CbgConfirmDialogBackKeyListener backKeyListener = null;

    public CbgConfirmDialog(Context context, String title, String message,
                            String leftButtonText, String rightButtonText) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.leftButtonText = leftButtonText;
        this.rightButtonText = rightButtonText;
    }

    public CbgConfirmDialog(Context context, String title, String message,
                            String leftButtonText, String rightButtonText, boolean cancelable) {
        // Reuses the five-argument constructor, then overrides the default cancelable value.
        this(context, title, message, leftButtonText, rightButtonText);
        this.cancelable = cancelable;
    }

    public void show() {
        // A new AlertDialog is built on every call, so calling show twice opens two independent
        // dialogs.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.CbgDialog)
                .create();
        dialog.setCancelable(cancelable);
        dialog.show();
        // The layout is set after show(), and the findViewById lookups below depend on it being in
        // place.
        dialog.setContentView(R.layout.confirm_dialog);
        TextView titleText = (TextView) dialog.findViewById(R.id.confirm_title);
        titleText.setText(title);
        // A null or empty title hides the title view entirely, so the message sits at the top.
        if (title == null || "".equals(title)) {
            titleText.setVisibility(View.GONE);
        }
        ((TextView) dialog.findViewById(R.id.confirm_msg)).setText(message);
        Button leftBtn = (Button) dialog.findViewById(R.id.confirm_left_btn);
        leftBtn.setText(leftButtonText);
        Button rightBtn = (Button) dialog.findViewById(R.id.confirm_right_btn);
        rightBtn.setText(rightButtonText);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already cancelled by the time the listener runs.
                dialog.cancel();
                if (clickListener != null) {
                    clickListener.onLeftButtonClick();
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (clickListener != null) {
                    clickListener.onRightButtonClick();
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back calls cancel() directly, so it closes the dialog even when cancelable is
                // false, and then notifies backKeyListener if one is set.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    if (backKeyListener != null) {
                        backKeyListener.onBackKeyClick();
                    }
                }
                // Returning true marks each key event as handled by this listener, whatever the
                // key.
                return true;
            }
        });
    }

    /**
     * 显示消息为HTML样式的dialog
     */
    public void showCustomStyle() {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.CbgDialog)
                .create();
        dialog.setCancelable(cancelable);
        dialog.show();
        dialog.setContentView(R.layout.confirm_dialog);
        TextView titleText = (TextView) dialog.findViewById(R.id.confirm_title);
        titleText.setText(title);
        if (title == null || "".equals(title)) {
            titleText.setVisibility(View.GONE);
        }
        ((TextView) dialog.findViewById(R.id.confirm_msg)).setText(Html.fromHtml(message));
        Button leftBtn = (Button) dialog.findViewById(R.id.confirm_left_btn);
        leftBtn.setText(leftButtonText);
        Button rightBtn = (Button) dialog.findViewById(R.id.confirm_right_btn);
        rightBtn.setText(rightButtonText);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (clickListener != null) {
                    clickListener.onLeftButtonClick();
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (clickListener != null) {
                    clickListener.onRightButtonClick();
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    if (backKeyListener != null) {
                        backKeyListener.onBackKeyClick();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Read at click time, so setting it after show still affects a dialog that is already open.
     */
    public void setClickListener(CbgConfirmDialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setBackKeyClickListener(CbgConfirmDialogBackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    /**
     * Left and right match the buttons confirm_left_btn and confirm_right_btn; each callback runs
     * after the dialog is cancelled.
     */
    public interface CbgConfirmDialogClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }

    public interface CbgConfirmDialogBackKeyListener {
        void onBackKeyClick();
    }
}
