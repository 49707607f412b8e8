/*
 * Static alert and confirm overloads resolve string resources and fill in default button labels.
 * They all funnel into the three methods of a replaceable DialogBuilder. DEFAULT_BUILD uses the
 * platform AlertDialog, and setDialogBuilder swaps in another implementation for every later call.
 * Each DEFAULT_BUILD method shows the dialog before returning it.
 */
package com.netease.cbgbase.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;

public class DialogUtil {

    /**
     * Implementations receive fully resolved strings, and the listeners they receive may be null.
     */
    public interface DialogBuilder {
        Dialog alert(Context context, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener);
        Dialog confirm(Context context, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener);
        Dialog confirm(Context context, View contentView, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener);
    }

    /**
     * Builder used until setDialogBuilder is called.
     */
    public static final DialogBuilder DEFAULT_BUILD = new DialogBuilder() {
        @Override
        public Dialog alert(Context context, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // An empty or null title leaves the dialog untitled, and the overloads without a title
            // pass "" to get this.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            builder.setPositiveButton(positiveText, positiveListener);
            // Empty cancel text gives a single-button alert, and the one-button overloads pass ""
            // here.
            if (!TextUtils.isEmpty(negativeText)) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            AlertDialog dialog = builder.create();
            // The dialog is shown before it is returned, so anything the caller changes afterwards
            // applies to a dialog already on screen.
            dialog.show();
            return dialog;
        }

        @Override
        public Dialog confirm(Context context, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
            // Unlike alert, both buttons are always added even if a label is empty, and no title
            // is set.
            AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).setNegativeButton(negativeText, negativeListener).setPositiveButton(positiveText, positiveListener).create();
            dialog.show();
            return dialog;
        }

        @Override
        public Dialog confirm(Context context, View contentView, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
            AlertDialog dialog = new AlertDialog.Builder(context).setView(contentView).setNegativeButton(negativeText, negativeListener).setPositiveButton(positiveText, positiveListener).create();
            dialog.show();
            return dialog;
        }
    };

    /**
     * Shared by every static overload, and left non-final so setDialogBuilder can replace it.
     */
    private static DialogBuilder dialogBuilder = DEFAULT_BUILD;

    public static Dialog alert(Context context, @StringRes int messageId) {
        // Resolves the message resource and continues down the String chain to the default button
        // label.
        return alert(context, context.getResources().getString(messageId));
    }

    /**
     * Uses "知道了" ("Got it") as the only button label, with no title.
     */
    public static Dialog alert(Context context, String message) {
        return alert(context, message, "知道了");
    }

    public static Dialog alert(Context context, @StringRes int messageId, @StringRes int buttonId) {
        // Resolves both the message and the button label from resources, and the title stays
        // empty.
        return alert(context, context.getResources().getString(messageId), context.getString(buttonId));
    }

    public static Dialog alert(Context context, String message, String buttonText) {
        // The empty title reaches the builder, and the default builder then leaves the title out.
        return alert(context, "", message, buttonText);
    }

    public static Dialog alert(Context context, @StringRes int titleId, @StringRes int message, @StringRes int buttonId) {
        // Resolves the title, message and button label from resources. A non-empty title appears
        // in the default builder's dialog.
        return alert(context, context.getResources().getString(titleId), context.getResources().getString(message), context.getString(buttonId));
    }


    public static Dialog alert(Context context, String title, String message, String buttonText) {
        // With no listener, tapping the button only closes the dialog, which is what AlertDialog
        // buttons do by default.
        return alert(context, title, message, buttonText, null);
    }


    @Deprecated
    public static Dialog alert(Context context, @StringRes int messageId, @StringRes int buttonId, DialogInterface.OnClickListener listener) {
        // Resource-id variant with an empty title, where the listener runs on the only button.
        return alert(context, "", context.getResources().getString(messageId), context.getString(buttonId), listener);
    }

    @Deprecated
    public static Dialog alert(Context context, String message, String buttonText, DialogInterface.OnClickListener listener) {
        return alert(context, "", message, buttonText, listener);
    }

    public static Dialog alert(Context context, @StringRes int titleId, @StringRes int message, @StringRes int buttonId, DialogInterface.OnClickListener listener) {
        // Takes the title, message and label from resources and attaches the listener to the
        // single button.
        return alert(context, context.getResources().getString(titleId), context.getResources().getString(message), context.getString(buttonId), listener);
    }


    public static Dialog alert(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        // Passes "" as the cancel text and a null cancel listener, so the default builder shows
        // one button.
        return alert(context, title, message, buttonText, "", listener, null);
    }

    /**
     * Single entry point that every alert overload reaches before calling the builder.
     */
    public static Dialog alert(Context context, String title, String message, String okText, String cancelText, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        return dialogBuilder.alert(context, title, message, okText, cancelText, okListener, cancelListener);
    }

    public static Dialog confirm(Context context, @StringRes int messageId, DialogInterface.OnClickListener listener) {
        // Defaults the labels to "确定" (OK) and "取消" (Cancel), with no cancel listener.
        return confirm(context, context.getResources().getString(messageId), "确定", "取消", listener, null);
    }

    public static Dialog confirm(Context context, String message, DialogInterface.OnClickListener listener) {
        return confirm(context, message, "确定", "取消", listener, null);
    }

    public static Dialog confirm(Context context, String message, String sureText, DialogInterface.OnClickListener listener) {
        // Only the cancel label defaults, to "取消".
        return confirm(context, message, sureText, "取消", listener, null);
    }

    public static Dialog confirm(Context context, @StringRes int message, @StringRes int okId, DialogInterface.OnClickListener listener) {
        return confirm(context, context.getResources().getString(message), context.getResources().getString(okId), "取消", listener, null);
    }

    public static Dialog confirm(Context context, @StringRes int message, @StringRes int okId, @StringRes int cancelId, DialogInterface.OnClickListener listener) {
        // Takes all three strings from resources and passes no cancel listener.
        return confirm(context, context.getResources().getString(message), context.getResources().getString(okId), context.getResources().getString(cancelId), listener, null);
    }

    public static Dialog confirm(Context context, @StringRes int message, @StringRes int okId, @StringRes int cancelId, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        // Fully resource-based variant that also forwards a cancel listener.
        return confirm(context, context.getResources().getString(message), context.getResources().getString(okId), context.getResources().getString(cancelId), listener, cancelListener);
    }

    /**
     * Here okId and cancelId are label strings, not resource ids.
     */
    public static Dialog confirm(Context context, String message, String okId, String cancelId, DialogInterface.OnClickListener listener) {
        return dialogBuilder.confirm(context, message, okId, cancelId, listener, null);
    }

    public static Dialog confirm(Context context, String message, String okId, String cancelId, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        return dialogBuilder.confirm(context, message, okId, cancelId, listener, cancelListener);
    }

    /**
     * Content-view variants go to the builder's view-based confirm, which shows the view instead
     * of a message.
     */
    public static Dialog confirm(Context context, View contentView, DialogInterface.OnClickListener listener) {
        return confirm(context, contentView, "确定", "取消", listener, null);
    }

    public static Dialog confirm(Context context, View contentView, @StringRes int okId, DialogInterface.OnClickListener listener) {
        // Resolves the label, then falls through to the String overload, which adds the default
        // cancel label.
        return confirm(context, contentView, context.getResources().getString(okId), listener);
    }

    public static Dialog confirm(Context context, View contentView, String okId, DialogInterface.OnClickListener listener) {
        return confirm(context, contentView, okId, "取消", listener, null);
    }

    public static Dialog confirm(Context context, View contentView, @StringRes int okId, @StringRes int cancelId, DialogInterface.OnClickListener listener) {
        return confirm(context, contentView, context.getResources().getString(okId), context.getResources().getString(cancelId), listener, null);
    }

    public static Dialog confirm(Context context, View contentView, @StringRes int okId, @StringRes int cancelId, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        return confirm(context, contentView, context.getResources().getString(okId), context.getResources().getString(cancelId), listener, cancelListener);
    }

    public static Dialog confirm(Context context, View contentView, String okId, String cancelId, DialogInterface.OnClickListener listener) {
        return dialogBuilder.confirm(context, contentView, okId, cancelId, listener, null);
    }

    public static Dialog confirm(Context context, View contentView, String okId, String cancelId, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        return dialogBuilder.confirm(context, contentView, okId, cancelId, listener, cancelListener);
    }

    /**
     * The builder is stored as given and affects every later call, while dialogs already created
     * are unchanged.
     */
    public static void setDialogBuilder(DialogBuilder dialogBuilder) {
        DialogUtil.dialogBuilder = dialogBuilder;
    }
}
