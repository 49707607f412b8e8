/*
 * Stores general and test-environment preferences in the "default" store, reached through a lazily
 * created shared instance. Most settings are public fields that callers read and write directly.
 * The crash path entry is private and is changed only through setCrashPathInfo and
 * clearCrashPathRecord. As in the other setting classes, getInstance and the singleton's init
 * consult the thunder hook before running their own logic.
 */
package com.netease.cbg.setting;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.setting.AbsSettingPrefs;
import com.netease.cbgbase.setting.SettingBoolean;
import com.netease.cbgbase.setting.SettingInteger;
import com.netease.cbgbase.setting.SettingString;
import com.netease.cbgbase.utils.Singleton;

public class DefaultSetting extends AbsSettingPrefs {
    public static Thunder thunder;
    private static Singleton<DefaultSetting> singleton = new Singleton<DefaultSetting>() {
        public static Thunder thunder;

        @Override
        protected DefaultSetting init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1938)) {
                return (DefaultSetting) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1938);
            }
            return new DefaultSetting();
        }
    };

    public static DefaultSetting getInstance() {
        // Returns the one instance held by singleton, so every caller shares the same setting
        // objects and the values behind them.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1939)) {
            return (DefaultSetting) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1939);
        }
        return singleton.get();
    }

    public SettingBoolean mWebCookieValid = new SettingBoolean("key_is_web_cookie_valid", this);
    public SettingString mStaticUpdateVersionTest = new SettingString("key_static_update_version", this);
    public SettingBoolean mCookieRestoreNeeded = new SettingBoolean("key_setting_cookie_restore_needed", this, Boolean.valueOf(true));//是否要做cookie恢复检测
    public final SettingString mString_TestHtmlUrl = new SettingString("key_test_html_url", this);
    public final SettingString mString_TestServerUrl = new SettingString("key_test_server_url_v2", this);
    public final SettingString mKylinOnlyApp = new SettingString("key_kylin_only_app", this);
    /**
     * Both integer settings read as 0 until their keys are written.
     */
    public final SettingInteger mKylinPatchVersion = new SettingInteger("key_kylin_patch_version", this, Integer.valueOf(0));
    public final SettingInteger mTestServerIndex = new SettingInteger("key_test_server_index", this, Integer.valueOf(0));
    /**
     * Private, so outside code can set or reset this entry through this class but cannot read it
     * here.
     */
    private final SettingString mCrashPathInfo = new SettingString("key_crash_path_info", this);

    public void setCrashPathInfo(String info) {
        mCrashPathInfo.setValue(info);
    }

    public void clearCrashPathRecord() {
        // Uses setDefault rather than setValue, so clearing goes back to the setting's default
        // instead of storing a chosen value.
        mCrashPathInfo.setDefault();
    }

    protected DefaultSetting() {
        super("default");
    }
}
