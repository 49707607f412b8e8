/*
 * Binds the notification manager to a dialog anchored on a given view. It tracks whether that view
 * is attached to a window, and it asks the manager to refresh on attach and on every layout
 * change. As a result, a notification that is pending while the view is detached appears once the
 * view is attached. Display calls forward to the dialog and do nothing when the view was null.
 */
package com.netease.cbgbase.app;

import android.support.v4.view.ViewCompat;
import android.view.View;

import com.netease.cbgbase.dialog.AppNotificationDialog;

public class AppNotificationViewHelper implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener, IAppNotificationViewHelper {

    protected boolean isAttachToWindow;
    protected AppNotificationDialog titleMessageDialog;
    protected View view;


    public AppNotificationViewHelper(View view) {
        this.view = view;
        if (view != null) {
            titleMessageDialog = new AppNotificationDialog(view.getContext(), view);
            // Starts from the real attach state, since the listener only reports later changes.
            isAttachToWindow = ViewCompat.isAttachedToWindow(view);
            view.addOnAttachStateChangeListener(this);
            view.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        isAttachToWindow = true;
        AppNotificationManager.getInstance().updateView();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        isAttachToWindow = false;
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AppNotificationManager.getInstance().updateView();
    }

    @Override
    public void show() {
        if (titleMessageDialog != null && isAttachToWindow) {
            // The dialog is shown 250 ms later via the view's queue, and only if the view was
            // attached when show was called.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleMessageDialog.show();
                }
            }, 250);
        }
    }

    @Override
    public void hide() {
        if (titleMessageDialog != null) {
            titleMessageDialog.hide();
        }
    }

    @Override
    public void showNotification(AppNotification msg) {
        if (titleMessageDialog != null) {
            titleMessageDialog.showNotification(msg);
        }
    }

    @Override
    public void removeNotification(AppNotification msg) {
        if (titleMessageDialog != null) {
            titleMessageDialog.removeNotification(msg);
        }
    }

    /**
     * Unregisters both listeners so a replaced helper no longer triggers manager refreshes.
     */
    @Override
    public void destroy() {
        if (view != null) {
            view.removeOnAttachStateChangeListener(this);
            view.removeOnLayoutChangeListener(this);
        }
        if (titleMessageDialog != null) {
            titleMessageDialog.destroy();
        }
    }
}
