/*
 * Wraps runtime permission checks and requests through the support library's ContextCompat and
 * ActivityCompat, with shortcuts for external storage read and write. A request is made only when
 * the permission is not yet granted. Its outcome arrives in the activity's permission result
 * callback, where checkRequestResult can interpret it.
 */
package com.netease.cbgbase.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity context, String permission, int code) {
        // If the permission is already granted nothing is requested, so no result callback arrives
        // for that code.
        if (!checkPermission(context, permission)) {
            ActivityCompat.requestPermissions(context,
                    new String[]{permission},
                    code);
        }
    }

    /**
     * Looks only at the first result, matching the single-permission requests made here. An empty
     * array, as for a cancelled request, gives false.
     */
    public static boolean checkRequestResult(String permissions[], int[] grantResults) {
        return grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkReadStoragePermission(Context context) {
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestReadStoragePermission(Activity context, int code) {
        requestPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, code);
    }

    public static boolean checkWriteStoragePermission(Context context) {
        return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestWriteStoragePermission(Activity context, int code) {
        requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, code);
    }
}
