/*
 * Holds process-wide library state: the application context, the debug flag and a set of widget
 * classes. init must run first, since getContext returns null until init stores the application
 * context. init then initializes AppUtil, registers the shared activity lifecycle handler, records
 * version changes in CommSetting and installs a web hook creator with WebHookManager. All members
 * are static; only the constructor, which fills the widget set, needs an instance.
 */
package com.netease.cbgbase;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.netease.cbgbase.common.ActivityLifecycleHandler;
import com.netease.cbgbase.setting.CommSetting;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.web.CustomWebView;
import com.netease.cbgbase.web.WebHookManager;
import com.netease.cbgbase.web.hook.IntentWebHook;
import com.netease.cbgbase.web.hook.WebHook;
import com.netease.cbgbase.widget.CircleImageView;
import com.netease.cbgbase.widget.CountDownTextView;
import com.netease.cbgbase.widget.ExpandGridView;
import com.netease.cbgbase.widget.ExpandListView;
import com.netease.cbgbase.widget.FlowLayout;

import java.util.HashSet;
import java.util.Set;

public class CbgBase {

    /**
     * 是否是debug版本
     */
    public static boolean IS_DEBUG = false;

    private static Context appContext;

    private static Set<Class<? extends Object>> widgetClasses = new HashSet<>();

    /**
     * Each construction adds the same classes to the shared static set again; the HashSet keeps
     * one copy of each.
     */
    public CbgBase() {
        widgetClasses.add(CustomWebView.class);
        widgetClasses.add(CountDownTextView.class);
        widgetClasses.add(FlowLayout.class);
        widgetClasses.add(CircleImageView.class);
        widgetClasses.add(ExpandListView.class);
        widgetClasses.add(ExpandGridView.class);
        widgetClasses.add(Toolbar.class);
    }

    public static Context getContext() {
        return appContext;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        AppUtil.initApplication(appContext);

        if (Build.VERSION.SDK_INT >= 14) {
            ((Application) appContext).registerActivityLifecycleCallbacks(ActivityLifecycleHandler.getInstance());
        }
        syncVersionInfo(context);

        IS_DEBUG = AppUtil.isApkDebuggable(getContext());

        // The creator hands back IntentWebHook's default instance for whatever WebView it is
        // given.
        WebHookManager.getInstance().addWebHookCreator(new WebHookManager.WebHookCreator() {
            @Override
            public WebHook create(WebView webView) {
                return IntentWebHook.getDefault();
            }
        });
    }

    /**
     * Moves the stored version into the old slots only when it differs from the installed one:
     * stored code 5 with installed code 6 leaves old code 5 and current code 6, while a matching
     * code changes nothing.
     */
    private static void syncVersionInfo(Context context) {
        int currentInClient = AppUtil.getVersionCode(context);
        if (CommSetting.get().mCurrentVersionCode.value().intValue() != currentInClient) {
            CommSetting.get().mOldVersionCode.setValue(CommSetting.get().mCurrentVersionCode.value());
            CommSetting.get().mOldVersionName.setValue(CommSetting.get().mCurrentVersionName.value());
            CommSetting.get().mCurrentVersionCode.setValue(Integer.valueOf(AppUtil.getVersionCode(context)));
            CommSetting.get().mCurrentVersionName.setValue(AppUtil.getVersionName(context));
        }
    }

    public static void setDebug(boolean isDebug) {
        IS_DEBUG = isDebug;
    }

    public static boolean isDebug() {
        return IS_DEBUG;
    }
}
