package com.netease.cbgbase.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.netease.cbgbase.R;

/**
 * Full-width dialog at the bottom of the screen; it slides up and down with the default theme.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context) {
        this(context, R.style.base_BottomDialogTheme);
    }

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BottomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The window's content sets the layout to wrap content, so width and gravity are set here,
        // after onCreate.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
