/*
 * Shows, hides and toggles the soft keyboard through the InputMethodManager system service,
 * fetched from the given view, activity or context. Each static method first checks the shared
 * thunder field and, when ThunderUtil.canDrop accepts the call, lets ThunderUtil handle it and
 * skips the body.
 */
package com.netease.cbg.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class InputTools {
    public static Thunder thunder;

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View v) {
        if (thunder != null) {
            Class[] paramTypes = {View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, null, thunder, true, 2021)) {
                ThunderUtil.dropVoid(new Object[]{v}, paramTypes, null, thunder, true, 2021);
                return;
            }
        }

        // Hiding works on the window token of the view's own window, and the flag 0 passes no
        // extra hide options.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Activity activity) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, paramTypes, null, thunder, true, 2022)) {
                ThunderUtil.dropVoid(new Object[]{activity}, paramTypes, null, thunder, true, 2022);
                return;
            }
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The focused view supplies the window token; with nothing focused there is no token to
        // use, so the call does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * 显示键盘
     */
    public static void showKeyboard(View v) {
        if (thunder != null) {
            Class[] paramTypes = {View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, null, thunder, true, 2023)) {
                ThunderUtil.dropVoid(new Object[]{v}, paramTypes, null, thunder, true, 2023);
                return;
            }
        }

        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the view is the input target when the keyboard opens;
        // SHOW_IMPLICIT marks the request as not explicitly made by the user.
        v.requestFocus();
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * 切换键盘
     */
    public static void switchKeyBoard(Context act) {
        if (thunder != null) {
            Class[] paramTypes = {Context.class};
            if (ThunderUtil.canDrop(new Object[]{act}, paramTypes, null, thunder, true, 2024)) {
                ThunderUtil.dropVoid(new Object[]{act}, paramTypes, null, thunder, true, 2024);
                return;
            }
        }

        InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles between shown and hidden, passing HIDE_NOT_ALWAYS as the hide flag and no show
        // flag.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }
}
