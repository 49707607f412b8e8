/*
 * Asks a server whether a newer patch jar exists, downloads it into the app's files directory and
 * registers it with Kylin. downLoad first clears the saved version and file when the build key
 * stored in settings differs from the app's current one. It then hashes any existing jar and sends
 * the saved version to android_patch_info. The response either discards the patch, triggers a
 * download when the version is newer and the md5 differs, or applies what is on disk. After a
 * successful write, notifyPatchSuccess registers the jar, calls fly, saves the version and reports
 * the patch id back.
 */
package com.netease.cbg.kylin;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.SlientCbgAsyncHttpResponseHandler;
import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.net.HttpClient;
import com.netease.cbgbase.net.request.HttpRequest;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.FileUtil;
import com.netease.cbgbase.utils.MD5Util;
import com.netease.cbgbase.utils.Singleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PatchDownloadManager {
    /**
     * Set once a patch has been queued with Kylin, so later calls to appendPatchList add nothing
     * for this instance, even after a newer download.
     */
    private boolean hasApplyOnce;
    private static Singleton<PatchDownloadManager> singleton = new Singleton<PatchDownloadManager>() {

        @Override
        protected PatchDownloadManager init() {
            return new PatchDownloadManager();
        }
    };

    public static PatchDownloadManager getInstance() {
        return singleton.get();
    }

    public static final String FIX_PATCH_ENTRANCE_CLASS = "com.netease.cbg.kylin.fix.FixPatchEntrance";

    /**
     * Queues nothing when no file exists at the PatchUtil path, leaving the flag clear so that a
     * later call can try again.
     */
    public void appendPatchList(Activity context) {
        if (!hasApplyOnce) {
            String patchSavePath = PatchUtil.createPatchFile(context, "patch.jar");
            File file = new File(patchSavePath);
            if (file.exists()) {
                Patch patch = new Patch();
                patch.setPath(patchSavePath);
                patch.setPatchEntranceClassName(FIX_PATCH_ENTRANCE_CLASS);
                Kylin.get().addPatch(patch);
                hasApplyOnce = true;
            }
        }
    }

    /**
     * The current build key is written into settings on every call, so the reset below happens
     * only on the first run after the build key changes.
     */
    public void downLoad(final Activity context) {
        //下载补丁
        final String patchSavePath = context.getFilesDir().getPath() + File.separator + "kylin" + File.separator + "patch.jar";
        String applicationMetaData = DefaultSetting.getInstance().mKylinOnlyApp.value();
        String buildKey = AppUtil.getApplicationMeta(context, "build_key");
        if (!TextUtils.equals(applicationMetaData, buildKey)) {
            DefaultSetting.getInstance().mKylinOnlyApp.setValue("");
            DefaultSetting.getInstance().mKylinPatchVersion.setValue(0);
            deleteFile(patchSavePath);
        }
        DefaultSetting.getInstance().mKylinOnlyApp.setValue(buildKey);
        String nowPatchMd5 = null;
        try {
            String md5;
            File nowPatch = new File(patchSavePath);
            // nowPatchMd5 stays null when the file is missing or hashing throws.
            if (nowPatch.exists()) {
                md5 = MD5Util.getMd5(FileUtil.readFileByte(new File(patchSavePath)));

            } else {
                md5 = null;
            }
            nowPatchMd5 = md5;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a readable jar the saved version is reset to 0, so the server is sent version 0
        // and any published version above 0 counts as newer.
        if (nowPatchMd5 == null) {
            DefaultSetting.getInstance().mKylinPatchVersion.setValue(0);
        }
        final String finalNowPatchMd5 = nowPatchMd5;
        final int savePatchVersion = DefaultSetting.getInstance().mKylinPatchVersion.value();
        Map<String, String> params = new HashMap<>();
        params.put("patch_version", savePatchVersion + "");
        GlobalConfig.getInstance().mRootHttp.get("android_patch_info", params, new SlientCbgAsyncHttpResponseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A discard flag deletes the jar and resets the version but does not call fly or
                // undo anything Kylin has already applied in this process.
                boolean patchDiscard = jsonObject.optBoolean("patch_discard");
                if (patchDiscard) {
                    DefaultSetting.getInstance().mKylinPatchVersion.setValue(0);
                    deleteFile(patchSavePath);
                } else {
                    LogHelper.log("patch success:" + jsonObject.toString());
                    int patchVersion = jsonObject.optInt("patch_version");

                    // Example: with saved version 2, server version 3 and an md5 unlike the local
                    // jar's, a download starts and the method returns. An equal md5, or a version
                    // not above 2, falls through and applies the jar already on disk.
                    if (patchVersion > savePatchVersion) {
                        if (TextUtils.equals(jsonObject.optString("md5"), finalNowPatchMd5)) {
                        } else {
                            // The md5 from the response is passed along so that the downloaded
                            // bytes are checked before they are written.
                            downLoadPatch(context, jsonObject.optString("url"), jsonObject.optString("md5"), patchVersion, patchSavePath, jsonObject.optInt("patch_id"));
                            return;
                        }
                    }
                    // When nothing new is downloaded, the existing jar is queued and fly runs; fly
                    // throws if Kylin.init has not set a callback.
                    appendPatchList(context);
                    Kylin.get().fly();
                }
            }
        });
        // Logged right after the request is issued, before the asynchronous response arrives.
        LogHelper.log("patch end");
    }

    /**
     * Returns false when the path is missing or names a directory, and otherwise the result of
     * delete.
     */
    public boolean deleteFile(String sFilePath) {
        File file = new File(sFilePath);
        // 如果dir对应的文件不存在，或者不是一个文件，则退出
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * This public overload passes a null md5, which skips the checksum check in the private
     * version.
     */
    public void downLoadPatch(final Activity context, final String url, final int patchVersion, final String patchDir, final int patch_id) {
        downLoadPatch(context, url, null, patchVersion, patchDir, patch_id);
    }

    /**
     * Runs on the task pool and makes a synchronous request there. A failed request or an md5
     * mismatch returns without writing anything, and nothing is sent back to the caller.
     */
    private void downLoadPatch(final Activity context, final String url, final String expectedMd5, final int patchVersion, final String patchDir, final int patch_id) {
        TaskThreaPool.get().execute(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = new HttpRequest(url);
                HttpClient.getInstance().syncRequest(httpRequest);
                if (httpRequest.isSuccess()) {
                    byte[] patchBytes = httpRequest.getBytes();
                    if (expectedMd5 != null && !matchesMd5(patchBytes, expectedMd5)) {
                        LogHelper.log("patch md5 mismatch");
                        return;
                    }
                    File file = new File(patchDir);
                    // Creates the parent directory on the first download so that the
                    // FileOutputStream can open the file.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    try {
                        // The stream is closed in finally so that a failed write does not leave it
                        // open; notifyPatchSuccess runs only after both the write and the close
                        // succeed.
                        FileOutputStream outputStream = new FileOutputStream(file);
                        try {
                            outputStream.write(patchBytes);
                        } finally {
                            outputStream.close();
                        }
                        notifyPatchSuccess(context, patchVersion, patch_id);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Returns false for null data, an empty expected md5, or any exception from hashing; otherwise
     * it returns a case-sensitive string match.
     */
    private static boolean matchesMd5(byte[] data, String md5) {
        try {
            return data != null && !TextUtils.isEmpty(md5) && TextUtils.equals(md5, MD5Util.getMd5(data));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called on the pool thread. If a jar was already queued earlier, appendPatchList adds nothing
     * and fly applies only patches not yet flagged. The version is saved after fly starts, and the
     * patch id is reported whatever the later apply result is.
     */
    private void notifyPatchSuccess(Activity context, final int patchVersion, int patchId) {
        appendPatchList(context);
        Kylin.get().fly();
        DefaultSetting.getInstance().mKylinPatchVersion.setValue(patchVersion);
        Map<String, String> params = new HashMap<>();
        params.put("patch_id", patchId + "");
        GlobalConfig.getInstance().mRootHttp.get("android_update_patch_gray", params, new SlientCbgAsyncHttpResponseHandler(context) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogHelper.log("下载补丁回调成功");
            }

            @Override
            public void onException(Throwable error) {
                super.onException(error);
                LogHelper.log("下载补丁回调失败");
            }

        });
    }

}
