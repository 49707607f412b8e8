/*
 * Static helpers for app and device facts. initApplication must run first: it keeps the
 * application context and fills COMM_URL_PARAMS with platform, version, device and package values.
 * getCommUrlParams copies that map, and the deprecated string helpers URL-encode it into a query
 * string. Other helpers read manifest meta-data, the debuggable flag and process importance,
 * returning fallbacks when the lookups throw.
 */
package com.netease.cbgbase.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtil {
    private static Context appContext;

    @Deprecated
    public static Map<String, String> COMM_URL_PARAMS = new HashMap<>();

    public static void initApplication(Context context) {
        // Stores the application-wide context, not the caller's own context, in the static field.
        appContext = context.getApplicationContext();

        COMM_URL_PARAMS.put("platform", "android");
        COMM_URL_PARAMS.put("app_version", getVersionName(context));
        COMM_URL_PARAMS.put("app_version_code", String.valueOf(getVersionCode(context)));
        COMM_URL_PARAMS.put("device_name", getDeviceType());
        COMM_URL_PARAMS.put("os_name", getProductName());
        COMM_URL_PARAMS.put("os_version", getSystemVersion());
        COMM_URL_PARAMS.put("sdk_version", getSystemVersionCode());
        COMM_URL_PARAMS.put("package_name", context.getPackageName());
    }


    public static String getProductName() {
        return android.os.Build.PRODUCT;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getSystemVersionCode() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    public static String getDeviceType() {
        return android.os.Build.MODEL;
    }

    /**
     * Returns "1.0" when the package lookup throws. Otherwise it returns whatever versionName the
     * package declares.
     */
    public static String getVersionName(Context context) {
        String version = "1.0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Falls back to 1 when the lookup throws, and otherwise reads the int versionCode field.
     */
    public static int getVersionCode(Context context) {
        int code = 1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns a fresh HashMap on each call, so callers may change it without touching the shared
     * map. The map is empty until initApplication has run.
     */
    public static Map<String, String> getCommUrlParams() {
        Map<String, String> commUrlParams = new HashMap<>();
        commUrlParams.putAll(COMM_URL_PARAMS);
        return commUrlParams;
    }

    /**
     * 该方法已废弃，可以用 {@link AppUtil#getCommUrlParams()} 获得通用参数后自行拼接。
     */
    @Deprecated
    public static String getCommUrlParamsString(Context context) {
        Map<String, String> commUrlParams = new HashMap<String, String>();
        commUrlParams.putAll(getCommUrlParams());
        List<String> result = new ArrayList<>();
        // Pair order follows HashMap iteration, so it is not fixed. Each value is URL-encoded as
        // UTF-8, and keys are inserted as they are.
        for (Map.Entry<String, String> entry : commUrlParams.entrySet()) {
            try {
                result.add(String.format("%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                //ignore
            }
        }
        return StringUtil.join(result, "&");
    }

    /**
     * 该方法已废弃，可以用 {@link AppUtil#getCommUrlParams()} 获得通用参数后自行拼接。
     */
    @Deprecated
    public static String appendUrlCommParams(Context context, String originUrl) {
        String commParams = getCommUrlParamsString(context);
        // A URL that already has a query string gets the params after "&". For example, "a/b?x=1"
        // becomes "a/b?x=1&platform=android&…". A "?" at index 0 counts as absent, so "?" is
        // added.
        if (originUrl.indexOf("?") > 0) {
            return originUrl + "&" + commParams;
        } else {
            return originUrl + "?" + commParams;
        }
    }

    /**
     * Returns true only when this app's own process is found and its importance equals
     * IMPORTANCE_BACKGROUND. Any exception, including one from a null process list, yields false,
     * as does finding no matching process.
     */
    public static boolean isBackground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getApplicationMeta(Context context, String keyName) {
        String result = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing meta-data bundle throws here and is caught. Both that case and an absent
            // key give null.
            result = appInfo.metaData.getString(keyName);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * @return 应用是否带有 debuggable 标志
     */
    public static boolean isApkDebuggable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Masks the flags with FLAG_DEBUGGABLE, and any nonzero result means the app is
            // debuggable.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
