/*
 * Supplies the app-specific settings for a static-file updater built on StaticFileLoadConfig:
 * where the remote md5 manifest and files live, whether and how often to check, and how md5 maps
 * are compared and merged. Every remote URL is built from the update root URL, the AppType name
 * and versionName, so the version chosen in the constructor decides which remote folder is read.
 * parseDownloadStatic runs parseGlobal and then parseProducts into one shared list, and
 * mergeNewMd5File writes remote md5s back into the local "global" and "products" sections. Each
 * method first offers the call to ThunderUtil when thunder is set, and runs its own body only when
 * canDrop declines.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cbg.CbgApp;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbgbase.staticfiles.DownloadStaticInfo;
import com.netease.cbgbase.staticfiles.StaticFileLoadConfig;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.Singleton;
import com.netease.nis.bugrpt.CrashHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CbgStaticFileLoadConfig extends StaticFileLoadConfig {
    public static Thunder thunder;
    /**
     * One shared instance, built lazily on the first get() with the application context from
     * CbgApp.
     */
    private static Singleton<CbgStaticFileLoadConfig> singleton = new Singleton<CbgStaticFileLoadConfig>() {
        public static Thunder thunder;

        @Override
        protected CbgStaticFileLoadConfig init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 946)) {
                return (CbgStaticFileLoadConfig) ThunderUtil.drop(new Object[0], null, this, thunder, false, 946);
            } else {
                return new CbgStaticFileLoadConfig(CbgApp.getContext());
            }
        }
    };
    private String versionName;

    /**
     * Returns the shared instance unless the thunder hook supplies a result of its own.
     */
    public static CbgStaticFileLoadConfig getDefault() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 947)) {
            return (CbgStaticFileLoadConfig) ThunderUtil.drop(new Object[0], null, null, thunder, true, 947);
        } else {
            return singleton.get();
        }
    }

    public CbgStaticFileLoadConfig(Context context) {
        super(context);
        versionName = AppUtil.getVersionName(context);
        // In non-release builds a non-empty test version from DefaultSetting replaces the
        // installed version name, which points every remote URL at that version's folder.
        if (!TextUtils.isEmpty(DefaultSetting.getInstance().mStaticUpdateVersionTest.value())
                && !BuildCheck.isRelease()) {
            versionName = DefaultSetting.getInstance().mStaticUpdateVersionTest.value();
        }
    }

    protected void parseGlobal(List<DownloadStaticInfo> list, JSONObject localMd5s, JSONObject remoteMd5s) throws JSONException {
        if (thunder != null) {
            Class[] type = {List.class, JSONObject.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{list, localMd5s, remoteMd5s}, type, this, thunder, false, 948)) {
                ThunderUtil.dropVoid(new Object[]{list, localMd5s, remoteMd5s}, type, this, thunder, false, 948);
                return;
            }
        }
        // parseUpdateList takes the remote section first and the local one second; getJSONObject
        // throws JSONException when either manifest lacks "global", and parseDownloadStatic
        // catches it.
        List<DownloadStaticInfo> infos = parseUpdateList(remoteMd5s.getJSONObject("global"), localMd5s.getJSONObject("global"));
        if (infos != null && infos.size() > 0) {
            list.addAll(infos);
        }
    }

    protected void parseProducts(List<DownloadStaticInfo> list, JSONObject localMd5s, JSONObject remoteMd5s) throws JSONException {
        if (thunder != null) {
            Class[] type = {List.class, JSONObject.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{list, localMd5s, remoteMd5s}, type, this, thunder, false, 949)) {
                ThunderUtil.dropVoid(new Object[]{list, localMd5s, remoteMd5s}, type, this, thunder, false, 949);
                return;
            }
        }
        JSONObject remoteProducts = remoteMd5s.getJSONObject("products");
        JSONObject localProducts = localMd5s.getJSONObject("products");
        // Only products present in both manifests are compared: a product that exists only
        // remotely is skipped, and local-only products are never visited.
        for (Iterator<String> iterator = remoteProducts.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (localProducts.has(key)) {
                JSONObject remoteProduct = remoteProducts.getJSONObject(key);
                JSONObject localProduct = localProducts.getJSONObject(key);
                List<DownloadStaticInfo> infos = parseUpdateList(remoteProduct, localProduct);
                if (infos != null && infos.size() > 0) {
                    list.addAll(infos);
                }
            }
        }
    }

    @Override
    public List<DownloadStaticInfo> parseDownloadStatic(JSONObject localMd5s, JSONObject remoteMd5s) {
        if (thunder != null) {
            Class[] type = {JSONObject.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{localMd5s, remoteMd5s}, type, this, thunder, false, 950)) {
                return (List<DownloadStaticInfo>) ThunderUtil.drop(new Object[]{localMd5s, remoteMd5s}, type, this, thunder, false, 950);
            }
        }
        // The list is filled in order, global entries first and product entries after them.
        List<DownloadStaticInfo> infos = new ArrayList<>();
        try {
            parseGlobal(infos, localMd5s, remoteMd5s);
            parseProducts(infos, localMd5s, remoteMd5s);
        } catch (Exception e) {
            e.printStackTrace();
            CrashHandler.uploadCatchedException(e);
        }
        return infos;
    }

    @Override
    public void mergeNewMd5File(JSONObject localMd5s, JSONObject remoteMd5s) throws JSONException {
        if (thunder != null) {
            Class[] type = {JSONObject.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{localMd5s, remoteMd5s}, type, this, thunder, false, 951)) {
                ThunderUtil.dropVoid(new Object[]{localMd5s, remoteMd5s}, type, this, thunder, false, 951);
                return;
            }
        }
        // Here remoteMd5s is read as a flat map from relative path to md5, and each entry is filed
        // into the local manifest, which must already hold "global" and "products" objects.
        JSONObject localGlobal = localMd5s.getJSONObject("global");
        JSONObject localProducts = localMd5s.getJSONObject("products");
        for (Iterator<String> iterator = remoteMd5s.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (!TextUtils.isEmpty(key)) {
                String remoteMd5 = remoteMd5s.getString(key);
                // The text before the first "/" names the product: "p/a.js" goes into products.p
                // when p exists locally, otherwise into global, as do keys with no "/" at all.
                // Empty keys are skipped.
                if (!key.contains("/")) {
                    localGlobal.put(key, remoteMd5);
                } else {
                    String product = key.substring(0, key.indexOf("/"));
                    if (localProducts.has(product)) {
                        localProducts.getJSONObject(product).put(key, remoteMd5);
                    } else {
                        localGlobal.put(key, remoteMd5);
                    }
                }
            }
        }
    }

    @Override
    public boolean canUpdate() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 952)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 952);
        } else {
            // Static updates are turned off in debug builds.
            return !BuildCheck.isDebug();
        }
    }

    @Override
    public String getRemoteStaticUrl(String pickupFileRelativePath) {
        if (thunder != null) {
            Class[] type = {String.class};
            if (ThunderUtil.canDrop(new Object[]{pickupFileRelativePath}, type, this, thunder, false, 953)) {
                return (String) ThunderUtil.drop(new Object[]{pickupFileRelativePath}, type, this, thunder, false, 953);
            }
        }
        // Yields root/android/name-version/updatable/path; for example, with root R, AppType name
        // N and version V, "img/a.png" becomes "R/android/N-V/updatable/img/a.png".
        return String.format("%s/%s/%s/%s", getUpdateRootUrl(), getRemoteUpdatePath(mContext), "updatable", pickupFileRelativePath);
    }

    @Override
    public String getRemoteMd5FileUrl() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 954)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 954);
        } else {
            // The manifest sits beside the updatable folder, e.g. "R/android/N-V/file_md5s.json".
            return String.format("%s/%s/%s", getUpdateRootUrl(), getRemoteUpdatePath(mContext), "file_md5s.json");
        }
    }

    public String getRemoteUpdatePath(Context context) {
        if (thunder != null) {
            Class[] type = {Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, type, this, thunder, false, 955)) {
                return (String) ThunderUtil.drop(new Object[]{context}, type, this, thunder, false, 955);
            }
        }
        // The context argument is not used; the folder depends only on the AppType name and
        // versionName.
        return String.format("android/%s-%s", AppType.getInstance().getName(), versionName);
    }

    @Override
    public String getMd5FileName() {
        return "static_file_md5s.dat";
    }

    @Override
    public int getStaticUpdateIntervalMinutes() {
        return 10;
    }

    protected String getUpdateRootUrl() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 956)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 956);
        } else {
            // Uses the root URL from the loaded GlobalConfig when an instance exists, otherwise
            // the one kept in SettingData.
            return GlobalConfig.getInstance() != null ?
                    GlobalConfig.getInstance().mRootConfig.getFileUpdateRootUrl() : SettingData.getFileUpdateRootUrl();
        }
    }

    @Override
    public String getUpdatablePath() {
        return "updatable";
    }

    /**
     * Takes effect on the next URL built, since every remote path reads this field.
     */
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }
}
