/*
 * Sets up the application process. onCreate stores the context returned by getContext, initializes
 * the base library, analytics and static file loading, and queues an image cache cleanup. It then
 * sets up crash reporting, registers two web hook creators, initializes Kylin, runs the assets
 * patch loader and installs the dialog builder. Every method and each anonymous class first checks
 * its own static thunder field: when it is set and ThunderUtil.canDrop accepts that method's
 * numeric id, ThunderUtil handles the call and the body below is skipped. The remaining static
 * fields hold session state shared across the process.
 */
package com.netease.cbg;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.webkit.WebView;

import com.netease.cbg.common.BuildCheck;
import com.netease.cbg.common.CbgStaticFileLoadConfig;
import com.netease.cbg.dialog.CbgDialogBuilder;
import com.netease.cbg.kylin.AssetsPatchLoader;
import com.netease.cbg.kylin.Kylin;
import com.netease.cbg.kylin.PatchLogCallBack;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.web.SyncCookieWebHook;
import com.netease.cbg.web.UAWebHook;
import com.netease.cbgbase.CbgBase;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.web.WebHookManager;
import com.netease.cbgbase.web.hook.WebHook;
import com.netease.mobidroid.DATracker;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.user.UserStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CbgApp extends MultiDexApplication {
    /**
     * Never assigned in this class, so while it stays null every guard below falls through to the
     * method's own body.
     */
    public static Thunder thunder;
    /**
     * Null until onCreate runs, so getContext returns null before then.
     */
    private static Context appContext;

    /**
     * Session of the older screens: the signed-in user's info map (role_info, urs, urs_to_display),
     * the current role and server, and the session cookie value. Empty until something signs in.
     */
    public static Map userInfo = new HashMap();
    /**
     * Ids start at 0, and the name and session strings start as null, until something assigns
     * them.
     */
    public static int roleId;
    public static int serverId;
    public static String serverName;
    public static String areaName;
    public static String sessionId;

    @Override
    public void onCreate() {
        if (thunder != null) {
            // 903 is onCreate's id; on a drop even super.onCreate is skipped, so nothing below
            // runs.
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 903)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 903);
                return;
            }
        }
        super.onCreate();
        // Stored before CbgBase.init and the other setup calls, so getContext is already non-null
        // while they run.
        appContext = this;
        CbgBase.init(this);
        DATracker.enableTracker(this,
                getResources().getString(R.string.da_analytics_key), AppUtil.getVersionName(this), BuildConfig.CHANNEL);
        LogHelper.IS_DEBUG = false;
        StaticFileManager.getInstance().setLoadConfig(CbgStaticFileLoadConfig.getDefault());
        LogHelper.d("suntest", "build_key=" + AppUtil.getApplicationMeta(this, "build_key"));

        clearOutdatedImageCache();
        // Called before the web hooks, Kylin and the patch loader, so CrashHandler is initialized
        // by the time those steps run.
        initCrashReporting();
        registerWebHooks();
        Kylin.get().init(this, new PatchLogCallBack());
        new AssetsPatchLoader().loadAssetsPatch(this);
        DialogUtil.setDialogBuilder(new CbgDialogBuilder());
    }

    private void registerWebHooks() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 904)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 904);
                return;
            }
        }
        // Each create call builds a new hook, so WebViews never share a hook instance; one creator
        // yields UAWebHook and the other SyncCookieWebHook.
        WebHookManager.getInstance().addWebHookCreator(new WebHookManager.WebHookCreator() {
            // Each anonymous class has its own thunder field and its own id (900 here, 901 below),
            // so the two creators are checked separately.
            public static Thunder thunder;

            @Override
            public WebHook create(WebView webView) {
                if (thunder != null) {
                    Class[] paramArrayOfClass = {WebView.class};
                    if (ThunderUtil.canDrop(new Object[]{webView}, paramArrayOfClass, this, thunder, false, 900))
                        return (WebHook) ThunderUtil.drop(new Object[]{webView}, paramArrayOfClass, this, thunder, false, 900);
                }
                return new UAWebHook();
            }
        });
        WebHookManager.getInstance().addWebHookCreator(new WebHookManager.WebHookCreator() {
            public static Thunder thunder;

            @Override
            public WebHook create(WebView webView) {
                if (thunder != null) {
                    Class[] paramArrayOfClass = {WebView.class};
                    if (ThunderUtil.canDrop(new Object[]{webView}, paramArrayOfClass, this, thunder, false, 901))
                        return (WebHook) ThunderUtil.drop(new Object[]{webView}, paramArrayOfClass, this, thunder, false, 901);
                }
                return new SyncCookieWebHook();
            }
        });
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * 清除过期的图片缓存
     */
    private void clearOutdatedImageCache() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 905)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 905);
                return;
            }
        }
        // Queued on a TaskThreaPool worker, so the recursive file walk does not hold up onCreate,
        // which returns without waiting for it.
        TaskThreaPool.get().execute(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 902)) {
                        ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 902);
                        return;
                    }
                }
                try {
                    // getExternalCacheDir returns null when external storage is unavailable; in
                    // that case nothing is cleaned.
                    if (getExternalCacheDir() != null)
                        deleteOutOfTimeImageCache(getExternalCacheDir());
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure is reported instead of rethrown, so a cleanup error never ends
                    // the worker task with an uncaught exception.
                    CrashHandler.uploadCatchedException(e);
                }
            }
        });
    }

    private void initCrashReporting() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 906)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 906);
                return;
            }
        }
        UserStrategy strategy = new UserStrategy(this);
        strategy.setVersionSuffix(getVersionSuffix());
        strategy.setBreadcrumbCount(10);
        CrashHandler.init(this, strategy);
        CrashHandler.setUserId(CbgAppUtil.getPhoneSerial(this));
        CrashHandler.addUserParam("versionCode", "" + AppUtil.getVersionCode(this));
    }

    /**
     * Beta is checked first. With version code 2213, a beta build gives "beta_2213", any other
     * non-release build gives "debug", and a release build gives an empty suffix.
     */
    protected String getVersionSuffix() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 907))
                return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 907);
        }
        if (BuildCheck.isBeta())
            return String.format("beta_%s", AppUtil.getVersionCode(this));
        if (!BuildCheck.isRelease())
            return "debug";
        return "";
    }

    /**
     * 删除修改时间超过7天的缓存
     */
    public void deleteOutOfTimeImageCache(File dir) {
        if (thunder != null) {
            Class[] paramArrayOfClass = {File.class};
            if (ThunderUtil.canDrop(new Object[]{dir}, paramArrayOfClass, this, thunder, false, 908)) {
                ThunderUtil.dropVoid(new Object[]{dir}, paramArrayOfClass, this, thunder, false, 908);
                return;
            }
        }
        // A null or a plain file is ignored, so only the contents of a directory are ever deleted.
        if (dir == null || !dir.isDirectory())
            return;
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error or when the directory cannot be read; the walk
        // then stops here.
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Recurses into subdirectories but deletes only files, so directories are kept
                // even when they end up empty.
                deleteOutOfTimeImageCache(files[i]);
            } else {
                // 1000*60*60*24*7 = 604,800,000 ms, seven days, which fits in an int. A file is
                // deleted once it was last modified more than that long ago, and a failed delete
                // is ignored.
                if (System.currentTimeMillis() - files[i].lastModified() > 1000 * 60 * 60 * 24 * 7) {
                    files[i].delete();
                }
            }
        }
    }
}
