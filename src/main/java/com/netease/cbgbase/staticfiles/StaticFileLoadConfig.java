/*
 * Supplies the app-specific settings for static files: remote URLs, the updatable directory name,
 * the md5 file name, and how md5 records are compared and merged. It also owns the copy flag, a
 * version-code-and-build-key string kept in StaticVersionStore. The copier compares this flag with
 * the stored one to decide whether the bundled files must be extracted again. Local and temp paths
 * are resolved under the files directory and are refused if they would leave it.
 */
package com.netease.cbgbase.staticfiles;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.utils.AppUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StaticVersionStore;

public abstract class StaticFileLoadConfig {

    protected Context mContext;
    private boolean forceUpdate;

    public StaticFileLoadConfig(Context context) {
        mContext = context;
    }

    public abstract int getStaticUpdateIntervalMinutes();

    public abstract String getRemoteStaticUrl(String path);

    public abstract String getUpdatablePath();

    public abstract String getRemoteMd5FileUrl();

    public abstract String getMd5FileName();

    public boolean checkHasCopiedFiles() {
        String previousCopyFlag = StaticVersionStore.getInstance().copyFlag.value();
        String currentVersionCopyFlag = getCopyFlag();
        // True only when the stored flag equals this build's flag, so a new version code or build
        // key forces a fresh copy.
        return TextUtils.equals(previousCopyFlag, currentVersionCopyFlag);
    }


    public boolean checkFileMissing() {
        return false;
    }

    public void setCopyFlag() {
        // Records the current flag both as the applied version and as the copy flag.
        StaticVersionStore.getInstance().appliedVersion.setValue(getCopyFlag());
        StaticVersionStore.getInstance().copyFlag.setValue(getCopyFlag());
    }

    public void clearCopyFlag() {
        StaticVersionStore.getInstance().copyFlag.setDefault();
    }

    protected String getCopyFlag() {
        String buildKey = AppUtil.getApplicationMeta(mContext, "build_key");
        // For example, version code 57 with build key "abc" gives "57_abc".
        return AppUtil.getVersionCode(mContext) + "_" + buildKey;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean canUpdate() {
        return LogHelper.IS_DEBUG;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public abstract List<DownloadStaticInfo> parseDownloadStatic(JSONObject newMd5Data, JSONObject oldMd5Data);

    public File getLocalFileByPath(String path) {
        File cacheDir = mContext.getFilesDir();
        File file = new File(cacheDir, String.format("%s/%s", getUpdatablePath(), path));
        return requireInside(new File(cacheDir, getUpdatablePath()), file);
    }

    public File getLocalTempFileByPath(String path) {
        File cacheDir = mContext.getFilesDir();
        // Temp files go to a sibling directory named after the updatable path plus "_download",
        // with the same relative layout.
        File file = new File(cacheDir, String.format("%s_download/%s", getUpdatablePath(), path));
        return requireInside(new File(cacheDir, getUpdatablePath() + "_download"), file);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The file
     * must equal baseDir or sit below it; otherwise IllegalArgumentException is thrown.
     */
    private static File requireInside(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator suffix stops a sibling such as "static2" from matching the base
            // "static".
            if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("path outside of directory: " + file.getPath());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot resolve path: " + file.getPath(), e);
        }
        return file;
    }


    public List<DownloadStaticInfo> parseUpdateList(JSONObject remoteMd5, JSONObject localMd5) {
        List<DownloadStaticInfo> downloadStaticInfoList = new ArrayList<>();
        Iterator<String> itr = remoteMd5.keys();
        while (itr.hasNext()) {
            String updateFilePath = itr.next();
            String oldMd5Value = null;
            // A path that is missing locally, or whose hash differs, is listed for download with
            // the remote hash. For example, remote {"a":"1","b":"2"} and local {"a":"1"} yield
            // only ("b","2").
            if (localMd5.has(updateFilePath)) {
                oldMd5Value = localMd5.optString(updateFilePath);
            }
            String newMd5Value = remoteMd5.optString(updateFilePath);
            if (oldMd5Value == null || !oldMd5Value.equals(newMd5Value)) {
                DownloadStaticInfo item = new DownloadStaticInfo(updateFilePath, newMd5Value);
                downloadStaticInfoList.add(item);
            }
        }
        return downloadStaticInfoList;
    }


    public abstract void mergeNewMd5File(JSONObject currentMd5Data, JSONObject downloadValues) throws JSONException;
}
