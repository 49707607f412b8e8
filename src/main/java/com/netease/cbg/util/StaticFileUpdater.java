/*
 * Brings the locally stored copies of server-listed files in line with a JSON manifest of MD5s
 * fetched from a configured root URL, and tells registered listeners how the run ended. update()
 * refuses to run without a URL or while a run is active. doUpdate() then waits at least 20 minutes
 * between requests and sends If-Modified-Since. It walks the "global" section and each locally
 * known product through syncJsonObject, which calls updateFile for each changed entry. Only a
 * fully successful pass stores the request time, persists the MD5 record and clears the WebView
 * cache on the UI thread. addProduct installs a product's files on demand, outside this throttle.
 */
package com.netease.cbg.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.netease.cbg.common.AppType;
import com.netease.cbg.common.Md5FileManager;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.config.GlobalConfigCheck;
import com.netease.cbg.network.CbgSyncHttpClient;
import com.netease.cbg.network.CbgSyncHttpResult;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticFileUpdater {

    /**
     * Path of a small JSON file holding "last_request_time" and "last_modified".
     * loadLastRequestInfo reads it and saveRequestInfo rewrites it.
     */
    private String md5TimeFile;
    /**
     * When true, doUpdate skips the copy-finished check, the 20-minute throttle and the
     * conditional header.
     */
    private boolean forceUpdate;

    /**
     * Set for the duration of update() so that a second call made meanwhile reports an error
     * instead of running.
     */
    private boolean updating = false;
    private List<UpdateListener> listeners;
    /**
     * Query parameters sent with every manifest and file request: version, os and app_type, all
     * fixed at construction.
     */
    private Map<String, Object> requestParams;
    /**
     * Written by doUpdate just before each false return and passed unchanged to listeners.
     */
    private String lastError;
    private String versionName;

    private Activity activity;

    private static StaticFileUpdater instance = null;

    public StaticFileUpdater(Activity activity) {
        listeners = new ArrayList<UpdateListener>();
        versionName = AppUtil.getVersionName(activity);
        this.activity = activity;
        md5TimeFile = activity.getFilesDir() + "/static_file_md5s.time.dat";
        requestParams = new HashMap<String, Object>();
        requestParams.put("version", AppUtil.getVersionName(this.activity));
        requestParams.put("os", "android");

        requestParams.put("app_type", AppType.getInstance().getName());
    }

    /**
     * The first caller's activity is kept for the life of the singleton; activities passed on
     * later calls are ignored.
     */
    public static StaticFileUpdater getInstance(Activity activity) {
        if (instance == null) {
            instance = new StaticFileUpdater(activity);
        }
        return instance;
    }

    /**
     * Every outcome reaches listeners: a missing URL, a run already in progress, lastError from a
     * refused update, or "unknown" for any thrown exception.
     */
    public void update() {
        if (getRootUrl() == null) {
            notifyError("无更新链接");
        } else if (updating) {
            notifyError("正在更新中");
        } else {
            updating = true;
            try {
                if (doUpdate()) {
                    notifySuccess();
                } else {
                    notifyError(lastError);
                }
            } catch (Exception e) {
                notifyError("unknown");
            }
            // Reached after both the normal path and the catch, so a failed run does not leave the
            // flag set.
            updating = false;
        }
    }

    private boolean doUpdate() throws IOException, NoSuchAlgorithmException, JSONException {
        CbgSyncHttpClient client = new CbgSyncHttpClient(getMd5Url(), Boolean.valueOf(true));

        if (!forceUpdate) {
            SharedPreferences preferences = activity.getSharedPreferences("com.netease.cbg.setting", activity.MODE_PRIVATE);
            // The flag key includes the version code, so each new version code blocks updates
            // until its own copy flag is set.
            if (!preferences.getBoolean("has_copy_static_file_in_version_" + String.valueOf(AppUtil.getVersionCode(activity)), false)) {
                //如果没有拷贝完成静态文件，则不更新
                lastError = "not copy finish";
                return false;
            }
            JSONObject lastRequestObj = loadLastRequestInfo();
            if (lastRequestObj != null) {
                long lastRequestTime = lastRequestObj.getLong("last_request_time");
                Date now = new Date();
                long timeInterval = now.getTime() - lastRequestTime;
                // 20 * 60 * 1000 = 1,200,000 ms. A previous request 15 minutes ago (900,000 ms) is
                // refused.
                if (timeInterval < 20 * 60 * 1000) {
                    lastError = "file update time too short";
                    return false;
                }
                client.addHeader("If-Modified-Since", lastRequestObj.getString("last_modified"));
            }
        }
        CbgSyncHttpResult result = client.doGet(requestParams);
        if (!result.isSuc()) {
            lastError = "request error";
            return false;
        }
        String lastModified = result.getHeader("Last-Modified");
        JSONObject data = result.mJsonData;

        // syncJsonObject writes new MD5s straight into the objects taken from this data, so it
        // must be fetched before the sections are walked.
        JSONObject curData = Md5FileManager.getMd5FileData();
        JSONObject global = data.getJSONObject("global");
        if (!syncJsonObject(global, curData.getJSONObject("global"))) {
            lastError = "update fileError:global,error";
            return false;
        }
        JSONObject products = data.getJSONObject("products");
        JSONObject curProducts = curData.getJSONObject("products");
        Iterator<String> keyIterator = products.keys();
        while (keyIterator.hasNext()) {
            String product = keyIterator.next();
            // Products absent from the local record are not downloaded here; addProduct adds them.
            if (!curProducts.has(product)) {
                continue;
            }
            JSONObject productContent = products.getJSONObject(product);
            if (!syncJsonObject(productContent, curProducts.getJSONObject(product))) {
                lastError = "update fileError:product=" + product;
                return false;
            }
        }
        //update finish
        saveRequestInfo(lastModified);
        Md5FileManager.saveMd5FileData();
        // A WebView has to be created on the UI thread. Passing true also clears the cache's disk
        // files.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new WebView(activity).clearCache(true);
            }
        });
        return true;
    }

    /**
     * For each key in the new section, an equal local MD5 is skipped. Otherwise the file is
     * fetched and the new MD5 is recorded locally. It stops at the first failure; entries handled
     * before it keep their new MD5s. Local keys missing from newData are left in place.
     */
    private boolean syncJsonObject(JSONObject newData, JSONObject curData) throws IOException, NoSuchAlgorithmException, JSONException {
        Iterator<String> keyIter = newData.keys();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            String curFileMd5 = null;
            if (curData.has(key)) {
                curFileMd5 = curData.getString(key);
            }
            String newFileMd5 = newData.getString(key);
            if (curFileMd5 != null && curFileMd5.equals(newFileMd5)) {
                continue;
            }
            if (!updateFile(key, newFileMd5)) {
                return false;
            }
            curData.put(key, newFileMd5);
        }
        return true;
    }

    /**
     * Returns null when no request has been saved yet. A corrupt file makes the JSON parse throw.
     */
    private JSONObject loadLastRequestInfo() throws IOException, JSONException {
        JSONObject lastRequestInfoObj = null;
        File lastRequestFile = new File(md5TimeFile);
        if (lastRequestFile.exists()) {
            String requestInfoData = FileUtil.readFileString(lastRequestFile);
            lastRequestInfoObj = new JSONObject(requestInfoData);
        }
        return lastRequestInfoObj;
    }

    private void saveRequestInfo(String lastModified) throws IOException, JSONException {
        JSONObject lastRequestInfoObj = new JSONObject();
        Date now = new Date();
        lastRequestInfoObj.put("last_request_time", now.getTime());
        // A missing Last-Modified header is stored as an empty string, and that string is what the
        // next run sends as If-Modified-Since.
        if (lastModified == null) {
            lastRequestInfoObj.put("last_modified", "");
        } else {
            lastRequestInfoObj.put("last_modified", lastModified);
        }
        FileOutputStream outputStream = new FileOutputStream(md5TimeFile);
        try {
            outputStream.write(lastRequestInfoObj.toString().getBytes());
        } finally {
            outputStream.close();
        }
    }

    /**
     * Returns true without downloading when the existing file already hashes to md5. Otherwise it
     * downloads the file and rejects an empty body, a hash mismatch or a failed config check. Only
     * after all checks pass is the target overwritten.
     */
    private Boolean updateFile(String file, String md5) throws IOException, NoSuchAlgorithmException {
        File baseDir = new File(activity.getFilesDir(), "updatable");
        File targetFile = new File(activity.getFilesDir() + "/updatable/" + file);
        // The trailing separator makes "updatable2/x" fail the prefix test. A name like
        // "../shared_prefs/a.xml" resolves outside the base directory and returns false.
        if (!targetFile.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
            return false;
        }
        if (targetFile.exists()) {
            String fileMd5 = MD5Util.getMd5(FileUtil.readFileByte(targetFile));
            if (fileMd5.equals(md5)) {
                return true;
            }
        }
        File parent = targetFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        CbgSyncHttpResult result = CbgSyncHttpClient.doGet(buildFileUrl(file), false, requestParams);
        if (!result.isSuc()) {
            return false;
        }
        if (result.mRespBody.length() == 0) {
            return false;
        }
        byte[] byteData = result.mResponseByte;
        // The hash is taken over the raw response bytes, which are also the bytes written, so the
        // stored file matches the manifest exactly.
        String fileMd5 = MD5Util.getMd5(byteData);
        if (!fileMd5.equals(md5)) {
            return false;
        }
        // The match uses contains, so any path that includes this name is validated.
        if (file.contains("global_manual.json")) {
            if (!GlobalConfigCheck.checkManulConfigData(result.mRespBody)) {
                return false;
            }
        }
        if (file.contains("global_auto_android.json")) {
            if (!GlobalConfigCheck.checkAutoConfigData(result.mRespBody)) {
                return false;
            }
        }
        OutputStream outputStream = new FileOutputStream(targetFile);
        try {
            outputStream.write(byteData);
        } finally {
            outputStream.close();
        }
        //notify global config
        if (file.contains("global_manual.json")) {
            GlobalConfig.getInstance().reload();
        }
        return true;
    }

    private String buildFileUrl(String file) {
        return String.format("%s/%s/%s/%s", getRootUrl(), getRemoteUpdatePath(activity), "updatable", file);
    }

    public String getMd5Url() {
        return String.format("%s/%s/file_md5s.json", getRootUrl(), getRemoteUpdatePath(activity));
    }

    /**
     * Prefers the loaded GlobalConfig and falls back to SettingData. The result may be null, which
     * update and addProduct check before any request.
     */
    private String getRootUrl() {
        if (GlobalConfig.getInstance() != null) {
            return GlobalConfig.getInstance().mRootConfig.getFileUpdateRootUrl();
        }
        return SettingData.getFileUpdateRootUrl();
    }

    /**
     * Returns true at once if the product is already recorded. Otherwise it fetches the manifest
     * without the throttle or conditional header and downloads every listed file. The product's
     * MD5 map is recorded and saved only when all files succeed. A manifest without the product
     * throws JSONException.
     */
    public boolean addProduct(String product) throws IOException, NoSuchAlgorithmException, JSONException {
        if (getRootUrl() == null) {
            return false;
        }
        if (Md5FileManager.getMd5FileData().getJSONObject("products").has(product)) {
            return true;
        }
        CbgSyncHttpResult result = CbgSyncHttpClient.doGet(getMd5Url(), true, requestParams);
        if (!result.isSuc()) {
            return false;
        }
        JSONObject productContent = result.mJsonData.getJSONObject("products").getJSONObject(product);
        Iterator<String> keyIter = productContent.keys();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            String newFileMd5 = productContent.getString(key);
            if (!updateFile(key, newFileMd5)) {
                return false;
            }
        }
        Md5FileManager.getMd5FileData().getJSONObject("products").put(product, productContent);
        Md5FileManager.saveMd5FileData();
        return true;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Changes the remote path used for URLs, but the "version" request parameter keeps the value
     * set in the constructor.
     */
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getRemoteUpdatePath(Context context) {
        String format = "android/%s-%s";
        return String.format(format, AppType.getInstance().getName(), versionName);
    }

    public void addUpdateListener(UpdateListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void removeUpdateListener(UpdateListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Listeners are called while the list's lock is held, and they run on whatever thread called
     * update.
     */
    public void notifySuccess() {
        synchronized (listeners) {
            for (UpdateListener updateListener : listeners) {
                updateListener.onSuccess();
            }
        }
    }

    public void notifyError(String errMsg) {
        synchronized (listeners) {
            for (UpdateListener updateListener : listeners) {
                updateListener.onError(errMsg);
            }
        }
    }

    public interface UpdateListener {
        void onSuccess();

        void onError(String errMsg);
    }
}
