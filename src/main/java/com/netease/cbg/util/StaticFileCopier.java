/*
 * Copies the "updatable" asset tree into the app's files directory once per app version code. A
 * copy counts as done only when the shared-preferences flag for the current version code is set
 * and the files/updatable folder exists. checkHasCopySuccess caches a positive result in a static
 * field. copy runs synchronously and posts its WebView step through runOnUiThread, so it can be
 * run from a worker thread.
 */
package com.netease.cbg.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.webkit.WebView;

import com.netease.cbg.CbgApp;
import com.netease.cbgbase.utils.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StaticFileCopier {

    /**
     * Held by the singleton from the first getInstance call; activities passed in later calls are
     * ignored.
     */
    private Activity activity;

    /**
     * One 8 KB buffer is reused for every file copied by this instance.
     */
    private byte[] buffer = new byte[8192];
    private static StaticFileCopier instance = null;
    private boolean copyInProgress = false;
    /**
     * Set only by checkHasCopySuccess, never by copy, and once true it is never checked again.
     */
    private static boolean copySucceeded = false;

    private StaticFileCopier(Activity activity) {
        this.activity = activity;
    }

    public static StaticFileCopier getInstance(Activity activity) {
        if (instance == null) {
            instance = new StaticFileCopier(activity);
        }
        return instance;
    }

    public static boolean checkHasCopySuccess() {
        if (!copySucceeded) {
            SharedPreferences userSharedPreferences = CbgApp.getContext().getSharedPreferences("com.netease.cbg.setting", Context.MODE_PRIVATE);
            // The key includes the version code. For example, code 57 gives
            // "has_copy_static_file_in_version_57", so a new version code finds no flag and needs
            // a fresh copy.
            boolean hasCopy = userSharedPreferences.getBoolean("has_copy_static_file_in_version_" + String.valueOf(AppUtil.getVersionCode(CbgApp.getContext())), false);
            File updateFilesFolder = new File(CbgApp.getContext().getFilesDir() + "/updatable");
            boolean updateFilesFolderExists = updateFilesFolder.exists();
            // Both must hold: a stored flag is not enough if the folder has since been deleted.
            if (updateFilesFolderExists && hasCopy) {
                copySucceeded = true;
            }
        }

        return copySucceeded;
    }


    public void copy() {
        // Guards against starting a second copy while one is running on this instance.
        if (copyInProgress) {
            System.out.println("Already start copy!");
            return;
        }
        copyInProgress = true;
        System.out.println("start copy：" + System.currentTimeMillis());
        SharedPreferences userSharedPreferences = activity.getSharedPreferences("com.netease.cbg.setting", Context.MODE_PRIVATE);
        final String currentVersion = "has_copy_static_file_in_version_" + String.valueOf(AppUtil.getVersionCode(activity));
        boolean hasCopy = userSharedPreferences.getBoolean(currentVersion, false);
        File updateFilesFolder = new File(activity.getFilesDir() + "/updatable");
        boolean updateFilesFolderExists = updateFilesFolder.exists();
        if (updateFilesFolderExists && hasCopy) {
            // The guard is reset on the early return as well, so later calls are not blocked.
            copyInProgress = false;
            return;
        }

        boolean copySucc = true;
        try {
            // An IOException stops the copy partway. Files already written stay, the flag is not
            // set, and the next copy runs the whole tree again.
            copyAssetDirectory(activity, "updatable");
        } catch (IOException e2) {
            copySucc = false;
        }
        if (copySucc) {
            SharedPreferences.Editor editor = userSharedPreferences.edit();
            editor.putBoolean(currentVersion, true);
            // commit writes synchronously, so the flag is on disk before the WebView cache is
            // cleared.
            editor.commit();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebView webView = new WebView(activity);
                    // A WebView must be created on the UI thread; clearCache(true) clears the
                    // shared WebView cache, disk files included.
                    webView.clearCache(true);
                }
            });
        }

        System.out.println("finish copy" + System.currentTimeMillis());
        copyInProgress = false;
    }

    private void copyAssetDirectory(Context context, String assetDirectory) throws IOException {
        String targetPath = context.getFilesDir() + "/" + assetDirectory;
        File targetFile = new File(targetPath);
        // mkdir creates only the last level. The parent already exists because the root files
        // directory exists and the recursion creates each directory before its children.
        targetFile.mkdir();

        AssetManager assetManager = context.getAssets();
        String[] files = assetManager.list(assetDirectory);
        for (String file : files) {
            String assetPath = assetDirectory + "/" + file;
            // An entry whose listing is empty is treated as a file and copied; any other entry is
            // recursed into as a directory.
            if (assetManager.list(assetPath).length == 0) {
                copyAssetFile(context, assetPath);
            } else {
                copyAssetDirectory(context, assetPath);
            }
        }
    }

    private void copyAssetFile(Context context, String assetPath) throws IOException {
        InputStream inputStream = context.getAssets().open(assetPath);
        FileOutputStream fileOutputStream = null;
        try {
            String targetPath = context.getFilesDir() + "/" + assetPath;

            File targetFile = new File(targetPath);
            // createNewFile has no effect on an existing file, but FileOutputStream then truncates
            // it, so older copies are overwritten.
            targetFile.createNewFile();

            fileOutputStream = new FileOutputStream(targetFile);

            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }
        } finally {
            // The nested finally closes the output stream even when closing the input throws.
            try {
                inputStream.close();
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
        }
        try {
            // Pauses 50 ms after every file, so a tree of 200 files adds at least 10 seconds to
            // the copy.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
