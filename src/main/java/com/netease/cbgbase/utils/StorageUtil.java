/*
 * Manages a base directory on external storage that setBaseDir can replace, and builds files,
 * sizes and deletions relative to it. FileProvider URIs use the package name plus ".fileprovider"
 * as their authority.
 */
package com.netease.cbgbase.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

public class StorageUtil {
    /**
     * Read by each method at call time, so calling setBaseDir changes the location used by all
     * later calls.
     */
    private static String baseDir = new File(Environment.getExternalStorageDirectory(),
            "netease" + File.separator + "cbg").getAbsolutePath();

    public static void setBaseDir(String dir) {
        baseDir = dir;
    }

    public static String getBaseDir() {
        return baseDir;
    }

    public static boolean isExternalStorageOK() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getExternalFile(String name) {
        return new File(baseDir, name);
    }


    public static Uri getUriForFile(Context context, File newFile) {
        // This authority must match a FileProvider declared in the app manifest, or
        // FileProvider.getUriForFile throws IllegalArgumentException.
        String authority = context.getPackageName() + ".fileprovider";
        return FileProvider.getUriForFile(context, authority, newFile);
    }

    public static long getStorageSize() {
        return FileUtil.getFolderSizeInByte(new File(baseDir));
    }

    public static void clearAllStorage() {
        FileUtil.deleteFileInDir(new File(baseDir));
    }
}
