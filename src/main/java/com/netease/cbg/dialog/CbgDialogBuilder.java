/*
 * Builds and shows alert and confirm dialogs for DialogUtil, avoiding a second copy of the same
 * dialog on the same screen. alert and the text-based confirm build a key from the context's
 * toString plus the message (alert) or the title (confirm), and keep a weak reference to each
 * dialog they build in dialogRefs under that key. While the stored dialog is still showing, a call
 * with the same key returns it instead of building a new one. The view-based confirm skips this
 * lookup and builds a new dialog on every call. Each dialog is shown only if canShowIn accepts the
 * context.
 */
package com.netease.cbg.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.netease.cbg.common.BuildCheck;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.dialog.CustomDialog;
import com.netease.cbgbase.utils.DialogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CbgDialogBuilder implements DialogUtil.DialogBuilder {
    public static Thunder thunder;
    /**
     * Weak references let a closed dialog and its context be collected. In this class only
     * isDialogShowing removes entries, and only when it finds a dialog that is no longer showing.
     */
    HashMap<String, WeakReference<Dialog>> dialogRefs = new HashMap<String, WeakReference<Dialog>>();

    /**
     * An Activity can show a dialog unless it is finishing. Any other context gives false when
     * BuildCheck.isOnline() is true, and throws IllegalArgumentException otherwise.
     */
    private boolean canShowIn(Context context) {
        if (thunder != null) {
            Class[] paramTypes = {Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, paramTypes, this, thunder, false, 1428)) {
                return (Boolean) ThunderUtil.drop(new Object[]{context}, paramTypes, this, thunder, false, 1428);
            }
        }
        if (context instanceof Activity) {
            return !((Activity) context).isFinishing();
        } else {
            if (BuildCheck.isOnline()) {
                return false;
            }
            throw new IllegalArgumentException("context is not activity");
        }
    }

    @Override
    public Dialog alert(Context context, String title, String msg, String cancelString
            , String confirmString, DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener confirm) {
        if (thunder != null) {
            Class[] paramTypes = {Context.class, String.class, String.class, String.class, String.class,
                    DialogInterface.OnClickListener.class, DialogInterface.OnClickListener.class};
            Object[] args = {context, title, msg, cancelString, confirmString, cancel, confirm};
            if (ThunderUtil.canDrop(args, paramTypes, this, thunder, false, 1429)) {
                return (Dialog) ThunderUtil.drop(args, paramTypes, this, thunder, false, 1429);
            }
        }
        // Example: calling alert twice from one Activity with the same message while the first
        // dialog is still up returns the first dialog, and the second call's title, buttons and
        // listeners are not used.
        String key = context.toString() + msg;
        boolean showing = isDialogShowing(key);
        Dialog ret;
        if (showing) {
            ret = dialogRefs.get(key).get();
        } else {
            CustomDialog dialog = new CustomDialog(context, title, msg, cancelString, confirmString
                    , cancel, confirm, false);
            // alert hides the negative button whatever cancelString and cancel are passed.
            dialog.hideNegativeButton();
            ret = dialog;
            // The entry is stored before canShowIn, so a dialog that was never shown still gets
            // one; the next isDialogShowing finds it not showing, removes it, and a fresh dialog
            // is built.
            dialogRefs.put(key, new WeakReference<Dialog>(ret));
            if (canShowIn(context)) {
                dialog.show();
            }
        }

        return ret;
    }

    @Override
    public Dialog confirm(Context context, String title, String msg, String positiveButton,
                          DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
        if (thunder != null) {
            Class[] paramTypes = {Context.class, String.class, String.class, String.class,
                    DialogInterface.OnClickListener.class, DialogInterface.OnClickListener.class};
            Object[] args = {context, title, msg, positiveButton, positiveClick, negativeClick};
            if (ThunderUtil.canDrop(args, paramTypes, this, thunder, false, 1430)) {
                return (Dialog) ThunderUtil.drop(args, paramTypes, this, thunder, false, 1430);
            }
        }
        // This key uses the title, and alert and confirm share one map. An alert whose message is
        // "X" and a confirm titled "X" on the same context therefore match, and the later call
        // returns the dialog already showing.
        String key = context.toString() + title;
        Dialog ret;
        boolean showing = isDialogShowing(key);
        if (showing) {
            ret = dialogRefs.get(key).get();
        } else {
            CustomDialog dialog = new CustomDialog(context, title, msg, positiveButton, positiveClick, negativeClick, false);
            ret = dialog;
            if (canShowIn(context)) {
                dialog.show();
            }
            // The entry is stored after canShowIn here, so if canShowIn throws, no entry is kept.
            dialogRefs.put(key, new WeakReference<Dialog>(ret));
        }
        return ret;
    }

    @Override
    public Dialog confirm(Context context, View diglogView, String title, String positiveButton, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
        if (thunder != null) {
            Class[] paramTypes = {Context.class, View.class, String.class, String.class,
                    DialogInterface.OnClickListener.class, DialogInterface.OnClickListener.class};
            Object[] args = {context, diglogView, title, positiveButton, positiveClick, negativeClick};
            if (ThunderUtil.canDrop(args, paramTypes, this, thunder, false, 1431)) {
                return (Dialog) ThunderUtil.drop(args, paramTypes, this, thunder, false, 1431);
            }
        }
        // Every call builds and returns a new dialog, even when an identical one is already
        // showing.
        CustomDialog dialog = new CustomDialog(context, diglogView, title, positiveButton, positiveClick, negativeClick, false);
        Dialog ret = dialog;
        if (canShowIn(context)) {
            dialog.show();
        }
        return ret;
    }

    private boolean isDialogShowing(String key) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{key}, paramTypes, this, thunder, false, 1432)) {
                return (Boolean) ThunderUtil.drop(new Object[]{key}, paramTypes, this, thunder, false, 1432);
            }
        }
        // A key never stored, or one whose dialog has been collected, gives false. A collected
        // entry stays in the map until a later put overwrites it.
        WeakReference<Dialog> dialogRef = dialogRefs.get(key);
        if (dialogRef == null || dialogRef.get() == null) {
            return false;
        }
        Dialog dialog = dialogRef.get();
        if (dialog != null && dialog.isShowing()) {
            return true;
        } else {
            // A dialog that is still referenced but no longer showing is dropped here, so the next
            // call for this key builds a new one.
            dialogRefs.remove(key);
            return false;
        }
    }
}
