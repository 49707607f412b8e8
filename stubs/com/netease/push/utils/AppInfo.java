/* Stand-in for the closed push SDK com.netease.push.utils: how Notifier shows a notification for an
 * app. */
package com.netease.push.utils;

public class AppInfo {
    public String mPackageName;
    public boolean mbEnableSound;
    public boolean mbEnableVibrate;
}
