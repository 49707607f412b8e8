/*
 * Holds root settings delivered as one JSON object. loadData keeps the whole object in configData
 * and copies the URLs, cookie domain, home page table and per-app login ways into fields. The
 * getters read those fields, and getString and getBoolean read any other key from configData, so
 * loadData must run before any of them. The home page and login ways are picked by the current
 * AppType name, and the HTTP roots pass through resolveServerUrl so a test server can replace
 * them. Each method other than the two plain URL getters first lets ThunderUtil answer the call if
 * it can.
 */
package com.netease.cbg.config;

import com.netease.cbg.CbgApp;
import com.netease.cbg.common.AppType;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.ConfigAsyncHttp;
import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbg.util.CbgAppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootConfig implements ConfigAsyncHttp.IRootUrl {
    public static Thunder thunder;

    private String checkAndroidUpdateUrl;
    public JSONObject configData;
    private String fileUpdateRootUrl;
    public String commonCookieDomain;
    private String cgiRootUrl;
    private String httpsCgiRootUrl;
    public String epayUrl;
    public JSONObject homePage;
    public HashMap<String, ArrayList<String>> loginWays;
    public String spriteUrl;
    public String forumClientSource;
    public String forumClientType;

    /**
     * configData is stored before extraction, so if a required key (home_page,
     * file_update_root_url_android, common_cookie_domain, either cgi root, epay_url or login_ways)
     * is missing, JSONException leaves configData already replaced while the later fields keep
     * their old values.
     */
    public void loadData(JSONObject configData) throws JSONException {
        if (thunder != null) {
            Class[] clsArr = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{configData}, clsArr, this, thunder, false, 1413)) {
                ThunderUtil.dropVoid(new Object[]{configData}, clsArr, this, thunder, false, 1413);
                return;
            }
        }
        this.configData = configData;
        homePage = configData.getJSONObject("home_page");
        // Optional: an absent key gives an empty string, as it does for the forum and sprite
        // values below.
        checkAndroidUpdateUrl = configData.optString("check_android_update_url2");
        fileUpdateRootUrl = configData.getString("file_update_root_url_android");
        commonCookieDomain = configData.getString("common_cookie_domain");
        cgiRootUrl = configData.getString("cgi_root_url_android");
        httpsCgiRootUrl = configData.getString("https_cgi_root_url_android");
        epayUrl = configData.getString("epay_url");
        loginWays = parseLoginWays(configData);
        forumClientSource = configData.optString("forum_client_source");
        forumClientType = configData.optString("forum_client_type");
        spriteUrl = configData.optString("sprite_url");
    }

    /**
     * Only keys whose value is an array are kept: {"a":["x","y"],"b":1} gives a mapped to [x, y]
     * and drops b; a missing login_ways throws JSONException.
     */
    private HashMap<String, ArrayList<String>> parseLoginWays(JSONObject configData) throws JSONException {
        if (thunder != null) {
            Class[] clsArr = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{configData}, clsArr, this, thunder, false, 1414)) {
                return (HashMap) ThunderUtil.drop(new Object[]{configData}, clsArr, this, thunder, false, 1414);
            }
        }
        final HashMap<String, ArrayList<String>> result = new HashMap<>();
        JSONObject jsonLoginWays = configData.getJSONObject("login_ways");
        Iterator<String> iterator = jsonLoginWays.keys();
        while (iterator.hasNext()) {
            String business = iterator.next();
            JSONArray array = jsonLoginWays.optJSONArray(business);
            if (array != null) {
                ArrayList<String> loginWays = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    loginWays.add(array.getString(i));
                }
                result.put(business, loginWays);
            }
        }
        return result;
    }

    public String getStaticFileUrl(String formatPath) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{formatPath}, clsArr, this, thunder, false, 1415)) {
                return (String) ThunderUtil.drop(new Object[]{formatPath}, clsArr, this, thunder, false, 1415);
            }
        }
        // Joins four parts with slashes: root R, remote update path U and path p.json give
        // R/U/updatable/p.json, where the folder name comes from
        // ServerConfig.STATIC_FILE_FOLDER_NAME.
        return String.format("%s/%s/%s/%s", getFileUpdateRootUrl(), CbgAppUtil.getRemoteUpdatePath(CbgApp.getContext()), ServerConfig.STATIC_FILE_FOLDER_NAME, formatPath);
    }

    public String getCheckAndroidUpdateUrl() {
        return checkAndroidUpdateUrl;
    }

    public String getHomePage() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1416)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1416);
        }
        // Looks up the current app type's name in home_page; a name with no entry gives an empty
        // string.
        return homePage.optString(AppType.getInstance().getName());
    }

    public ArrayList<String> getLoginWays() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1417)) {
            return (ArrayList) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1417);
        }
        // Null when login_ways had no array for the current app type's name; the list returned is
        // the stored one, so changes to it affect later calls.
        return loginWays.get(AppType.getInstance().getName());
    }

    private String resolveServerUrl(String serverUrl) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{serverUrl}, clsArr, this, thunder, false, 1418)) {
                return (String) ThunderUtil.drop(new Object[]{serverUrl}, clsArr, this, thunder, false, 1418);
            }
        }
        // The test URL plus /cgi/ replaces serverUrl only when DefaultSetting has a non-empty test
        // URL and the global test flag is true.
        return (DefaultSetting.getInstance().mString_TestServerUrl.isEmpty() || !GlobalConfig.getInstance().mBoolean_isTestServer.isTrue()) ? serverUrl : DefaultSetting.getInstance().mString_TestServerUrl.value() + "/cgi/";
    }

    @Override
    public String getHttpUrl() {
        // Resolves the plain cgi root; getHttpsUrl does the same with the https root.
        return (thunder == null || !ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1419)) ? resolveServerUrl(cgiRootUrl) : (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1419);
    }


    public String getFileUpdateRootUrl() {
        return fileUpdateRootUrl;
    }

    @Override
    public String getHttpsUrl() {
        return (thunder == null || !ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1420)) ? resolveServerUrl(httpsCgiRootUrl) : (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1420);
    }

    public String getString(String key) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{key}, clsArr, this, thunder, false, 1421)) {
                return (String) ThunderUtil.drop(new Object[]{key}, clsArr, this, thunder, false, 1421);
            }
        }
        // optString yields an empty string for a missing key, and optBoolean below yields false.
        return configData.optString(key);
    }

    public Boolean getBoolean(String key) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{key}, clsArr, this, thunder, false, 1422)) {
                return (Boolean) ThunderUtil.drop(new Object[]{key}, clsArr, this, thunder, false, 1422);
            }
        }
        return configData.optBoolean(key);
    }

    /**
     * The two-argument forms return the caller's default when the key is missing.
     */
    public String getString(String key, String str) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{key, str}, clsArr, this, thunder, false, 1423)) {
                return (String) ThunderUtil.drop(new Object[]{key, str}, clsArr, this, thunder, false, 1423);
            }
        }
        return configData.optString(key, str);
    }

    public Boolean getBoolean(String key, boolean z) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class, Boolean.TYPE};
            if (ThunderUtil.canDrop(new Object[]{key, new Boolean(z)}, clsArr, this, thunder, false, 1424)) {
                return (Boolean) ThunderUtil.drop(new Object[]{key, new Boolean(z)}, clsArr, this, thunder, false, 1424);
            }
        }
        return configData.optBoolean(key, z);
    }
}
