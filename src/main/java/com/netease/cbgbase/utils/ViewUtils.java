/*
 * Small view helpers that briefly disable a view against repeated taps and convert ListView
 * positions past header rows. Others dismiss dialogs without throwing and size a dialog window
 * centred on screen.
 */
package com.netease.cbgbase.utils;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

public class ViewUtils {

    public static final int DEFAULT_ENABLE_DELAY_TIME = 500;

    public static void enableDelay(final View view) {
        enableDelay(view, DEFAULT_ENABLE_DELAY_TIME);
    }

    public static void enableDelay(final View view, int delay) {
        // The view is disabled at once and re-enabled after the given milliseconds (500 by
        // default) through its own message queue.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.setEnabled(true);
            }

        }, delay);
    }

    /**
     * 去掉Header后计算item的position
     */
    public static int getListRealPosition(ListView listView, int position) {
        // With 2 header views, position 3 maps to item 1 and position 1 maps to -1, which
        // checkListHeaderClick treats as a header click.
        return position - listView.getHeaderViewsCount();
    }

    /**
     * 检查header点击事件, 如果点击到header返回true
     */
    public static boolean checkListHeaderClick(ListView listView, int position) {
        if (getListRealPosition(listView, position) < 0) {
            return true;
        }
        return false;
    }

    public static void closeDialog(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dialog弹窗显示位置，显示在正中间
     */
    public static void setDialogWidth(Dialog dialog, int width) {
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = width;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Zeroing the decor view padding lets the content use exactly the given window width,
        // which is in pixels.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setAttributes(attributes);
    }

}
