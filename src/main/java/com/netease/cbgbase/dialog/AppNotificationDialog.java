/*
 * Popup that shows one notification view at a time, full width and wrapping its height, dropped
 * down below a fixed anchor view. showNotification swaps the content of an inner container. show,
 * hide and destroy open or dismiss the popup and only print failures.
 */
package com.netease.cbgbase.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.netease.cbgbase.R;
import com.netease.cbgbase.app.AppNotification;
import com.netease.cbgbase.app.IAppNotificationViewHelper;

public class AppNotificationDialog extends PopupWindow implements IAppNotificationViewHelper {
    private View anchor;
    private FrameLayout container;

    public AppNotificationDialog(Context context, View anchor) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = new FrameLayout(context);
        setContentView(container);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Transparent background, so only the notification view is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Not focusable, so key input stays with the window underneath.
        setFocusable(false);
        setOutsideTouchable(false);
        setTouchable(true);
        setAnimationStyle(R.style.anim_pop_menu);
        this.anchor = anchor;
    }


    @Override
    public void show() {
        try {
            showAsDropDown(anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showNotification(AppNotification notification) {
        container.removeAllViews();
        // A view may have only one parent; it is detached from any previous one, otherwise addView
        // would throw IllegalStateException.
        if (notification.getView().getParent() != null) {
            ((ViewGroup) notification.getView().getParent()).removeView(notification.getView());
        }
        container.addView(notification.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void removeNotification(AppNotification notification) {
        // Clears the container whatever notification is passed.
        container.removeAllViews();
    }

    @Override
    public void destroy() {
        // Destroying only dismisses the popup.
        hide();

    }
}
