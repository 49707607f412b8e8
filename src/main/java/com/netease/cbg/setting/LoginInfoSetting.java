/*
 * Keeps login-related preferences in the store named "com.netease.cbg.logininfo", behind a lazily
 * created shared instance. getInstance returns that instance unless the thunder hook supplies one
 * first.
 */
package com.netease.cbg.setting;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.setting.AbsSettingPrefs;
import com.netease.cbgbase.setting.SettingString;
import com.netease.cbgbase.utils.Singleton;

public class LoginInfoSetting extends AbsSettingPrefs {
    public static Thunder thunder;
    private static Singleton<LoginInfoSetting> singleton = new Singleton<LoginInfoSetting>() {
        public static Thunder thunder;

        @Override
        protected LoginInfoSetting init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1940)) {
                return (LoginInfoSetting) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1940);
            }
            return new LoginInfoSetting();
        }
    };

    public static LoginInfoSetting getInstance() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1941)) {
            return (LoginInfoSetting) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1941);
        }
        return singleton.get();
    }

    protected LoginInfoSetting() {
        super("com.netease.cbg.logininfo");
    }

    public SettingString mUrs = new SettingString("urs", this);
    /**
     * Defaults to the empty JSON object text "{}", so code that parses it gets an empty object
     * rather than a parse error before any role is saved.
     */
    public SettingString mDefaultChoseRole = new SettingString("default_chose_role", this, "{}");
    /**
     * Defaults to an empty string, whereas mUrs is given no default.
     */
    public SettingString mLoginAccount = new SettingString("key_login_account", this, "");
}
