/*
 * Web page screen built on CustomWebActivity that adds a NativeCallWebHook to the inherited
 * dispatcher and keeps the launching intent's extras. The openUrl overloads chain down to the
 * four-argument version, passing null for a missing title and bundle. That version puts the URL
 * and title into the intent, merges any extra bundle, and starts this activity from the caller.
 * The static methods pass null as the instance and true to ThunderUtil, while the instance method
 * passes this and false.
 */
package com.netease.cbg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.web.NativeCallWebHook;
import com.netease.cbgbase.web.CustomWebActivity;

public class WebActivity extends CustomWebActivity {
    public static final String KEY_EXTRA_PARAMS = "key_extra_params";
    public static Thunder thunder;
    /**
     * The starting intent's extras, read after super.onCreate; null when the intent carried none.
     */
    public Bundle mExtras;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramArgsTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 839)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 839);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        mWebHookDispatcher.addWebHook(new NativeCallWebHook());
        mExtras = getIntent().getExtras();
    }

    public static void openUrl(Activity activity, String url) {
        if (thunder != null) {
            Class[] paramArgsTypes = new Class[]{Activity.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{activity, url}, paramArgsTypes, null, thunder, true, 840)) {
                ThunderUtil.dropVoid(new Object[]{activity, url}, paramArgsTypes, null, thunder, true, 840);
                return;
            }
        }
        // Delegates with a null title.
        openUrl(activity, url, null);
    }

    public static void openUrl(Activity activity, String url, String title) {
        if (thunder != null) {
            Class[] paramArgsTypes = new Class[]{Activity.class, String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{activity, url, title}, paramArgsTypes, null, thunder, true, 841)) {
                ThunderUtil.dropVoid(new Object[]{activity, url, title}, paramArgsTypes, null, thunder, true, 841);
                return;
            }
        }
        // Delegates with a null extra bundle.
        openUrl(activity, url, title, null);
    }

    public static void openUrl(Activity activity, String url, String title, Bundle bundle) {
        if (thunder != null) {
            Class[] paramArgsTypes = new Class[]{Activity.class, String.class, String.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{activity, url, title, bundle}, paramArgsTypes, null, thunder, true, 842)) {
                ThunderUtil.dropVoid(new Object[]{activity, url, title, bundle}, paramArgsTypes, null, thunder, true, 842);
                return;
            }
        }
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("key_param_url", url);
        intent.putExtra("key_param_title", title);
        // putExtras runs after the two puts above, so a bundle key equal to "key_param_url" or
        // "key_param_title" overwrites that value.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started from the caller's activity, so the web screen opens in that activity's task.
        activity.startActivity(intent);
    }
}
