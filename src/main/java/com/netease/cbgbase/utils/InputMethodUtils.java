/*
 * Requests the soft keyboard for a view, either right away or after a delay posted to that view.
 */
package com.netease.cbgbase.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

    /**
     * 主动显示输入框
     *
     * @param view 输入框
     */
    public static void showInputMethod(View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current keyboard state, so it hides a keyboard that is already
        // visible. HIDE_NOT_ALWAYS is the flag applied in that hiding case.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showInputMethod(final View view, long delayTime) {
        if (view != null) {
            // Runs on the view's message queue after delayTime milliseconds, and a null view posts
            // nothing.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputMethod(view);
                }
            }, delayTime);
        }
    }

}
