/*
 * Contract the manager drives to display, hide and release notification views.
 */
package com.netease.cbgbase.app;

public interface IAppNotificationViewHelper {
    void hide();

    void show();

    void showNotification(AppNotification msg);

    void removeNotification(AppNotification msg);

    void destroy();
}
