/*
 * Loads global_manual_center.json through a singleton created on first use and exposes the
 * server-driven settings in it. loadConfig runs the base load, then parses the root config, the
 * startup advertisement and root_url_config from mData. On success it stores the root config's
 * file-update root URL in SettingData. A parse failure surfaces as a JSONException with the
 * message "global config error". Single keys such as trace_url or is_test_server are read through
 * ConfigString, ConfigArray and ConfigBoolean fields bound to this config.
 */
package com.netease.cbg.config;

import com.netease.cbg.common.SettingData;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.StartupAdvertise;
import com.netease.cbg.network.ConfigAsyncHttp;
import com.netease.cbgbase.staticfiles.BaseStaticConfig;
import com.netease.cbgbase.staticfiles.configs.ConfigArray;
import com.netease.cbgbase.staticfiles.configs.ConfigBoolean;
import com.netease.cbgbase.staticfiles.configs.ConfigString;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig extends BaseStaticConfig {
    /**
     * When set and ThunderUtil.canDrop accepts a call, ThunderUtil's result replaces that method's
     * body.
     */
    public static Thunder thunder;

    /**
     * Null when the file has no root_url_config array.
     */
    public JSONArray mRootUrlConfig;

    /**
     * Field initializers run before the constructor body, so these key bindings exist before
     * init() runs. The trace URL and the game center URL both receive HTTP_TRACE_URL_BASE as their
     * third argument.
     */
    public final ConfigString mString_TraceUrl = new ConfigString("trace_url",
            this, HTTP_TRACE_URL_BASE);
    // 更多游戏的地址
    public final ConfigString mString_GameCenterUrl = new ConfigString("game_center_android_url", this, HTTP_TRACE_URL_BASE);
    public final ConfigArray<String> mArray_ForbiddenCookieHost = new ConfigArray<String>("disable_cookie_host", this, ConfigArray.STRING_FETCH);
    public final ConfigBoolean mBoolean_isTestServer = new ConfigBoolean("is_test_server", this);
    //app支持跳转外部URL的scheme列表
    public final ConfigArray<String> mArray_AppJumpScheme = new ConfigArray<String>("android_support_app_jump_scheme", this, ConfigArray.STRING_FETCH);

    /**
     * Replaced by loadRootConfig on each parse, together with mRootHttp.
     */
    public RootConfig mRootConfig;

    public ConfigAsyncHttp mRootHttp;

    /**
     * Null when startup_advertisement is absent or null.
     */
    public StartupAdvertise mLoadingPageAdvertise;

    public static GlobalConfig getInstance() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1394)) {
            return (GlobalConfig) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1394);
        } else {
            // Created on the first call and reused afterwards; the constructor runs init().
            if (instance == null) {
                instance = new GlobalConfig();
            }
            return instance;
        }
    }

    /**
     * A compile-time constant, so the field initializers above can use it even though it is
     * declared later.
     */
    public final static String HTTP_TRACE_URL_BASE = "http://tracer.example/1.gif";
    private static GlobalConfig instance = null;

    private GlobalConfig() {
        super("global_manual_center.json");
        init();
    }

    private void validateManualConfig() throws GlobalConfigException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1395)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1395);
            return;
        }

        // Turns the boolean result into a GlobalConfigException so that loadConfig can convert it.
        if (!loadManualConfig()) {
            throw new GlobalConfigException();
        }
    }

    private boolean loadManualConfig() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1396)) {
            return ((Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1396)).booleanValue();
        }

        // Any exception from parsing yields false and skips saving the root URL.
        try {
            parseManaulConfig();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        saveFileUpdateRootUrl();
        return true;
    }


    private void saveFileUpdateRootUrl() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1397)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1397);
            return;
        }
        // Runs only after a full parse, so mRootConfig is the one just loaded.
        SettingData.setFileUpdateRootUrl(mRootConfig.getFileUpdateRootUrl()).save();
    }

    protected void parseManaulConfig() throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1398)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1398);
            return;
        }

        // Root config comes first: if it throws, the startup advertisement and root_url_config
        // keep their previous values.
        loadRootConfig(mData);
        loadStartupAdvertise(mData);
        mRootUrlConfig = mData.optJSONArray("root_url_config");
    }

    private void loadStartupAdvertise(JSONObject advertisements) throws JSONException {
        if (thunder != null) {
            Class[] clsArr = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{advertisements}, clsArr, this, thunder, false, 1399)) {
                ThunderUtil.dropVoid(new Object[]{advertisements}, clsArr, this, thunder, false, 1399);
                return;
            }
        }
        if (!advertisements.isNull("startup_advertisement")) {
            mLoadingPageAdvertise = StartupAdvertise.parseStartupAdvertise(
                    advertisements.getJSONObject("startup_advertisement"));
        } else {
            mLoadingPageAdvertise = null;
        }
    }


    private void loadRootConfig(JSONObject json) throws JSONException {
        if (thunder != null) {
            Class[] clsArr = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{json}, clsArr, this, thunder, false, 1400)) {
                ThunderUtil.dropVoid(new Object[]{json}, clsArr, this, thunder, false, 1400);
                return;
            }
        }
        mRootConfig = new RootConfig();
        mRootConfig.loadData(json);
        // Built from the freshly loaded root config, so it is replaced only when loadData
        // succeeds.
        mRootHttp = new ConfigAsyncHttp(mRootConfig);
    }

    @Override
    public void loadConfig() throws IOException, JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1401)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1401);
        } else {
            try {
                super.loadConfig();
                validateManualConfig();
            } catch (GlobalConfigException e) {
                // Callers see a JSONException whether the base load or the manual parse failed;
                // the GlobalConfigException is not chained as its cause.
                throw new JSONException("global config error");
            }
        }
    }
}
