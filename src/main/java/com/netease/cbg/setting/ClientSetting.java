/*
 * Holds client-wide preferences in the store named "com.netease.cbg.setting", each exposed as a
 * typed setting field bound to this instance. One shared instance is created lazily by the
 * Singleton's init. getInstance returns that instance unless the thunder hook supplies a result
 * first.
 */
package com.netease.cbg.setting;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.setting.AbsSettingPrefs;
import com.netease.cbgbase.setting.SettingBoolean;
import com.netease.cbgbase.setting.SettingLong;
import com.netease.cbgbase.setting.SettingString;
import com.netease.cbgbase.utils.Singleton;

public class ClientSetting extends AbsSettingPrefs {
    public static Thunder thunder;
    /**
     * Builds the single shared instance on first use. The constructor is protected, so code
     * outside the package and its subclasses reaches it only through getInstance.
     */
    private static Singleton<ClientSetting> singleton = new Singleton<ClientSetting>() {
        public static Thunder thunder;

        @Override
        protected ClientSetting init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1936)) {
                return (ClientSetting) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1936);
            }
            return new ClientSetting();
        }
    };

    public static ClientSetting getInstance() {
        // Because this is a static method, the hook gets null as its target and true for its
        // static flag, unlike the instance-level check inside init.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1937)) {
            return (ClientSetting) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1937);
        }
        return singleton.get();
    }

    protected ClientSetting() {
        super("com.netease.cbg.setting");
    }

    /**
     * Reads as 0 until a timestamp is written.
     */
    public SettingLong mRecentShowStartupAdTime = new SettingLong("RECENT_SHOW_STARTUP_AD_TIMESTAMP", this, Long.valueOf(0));
    public SettingBoolean mAcceptMessagePush = new SettingBoolean("accept_message_push", this, Boolean.valueOf(true));
    /**
     * No default is passed here, while the two epay fields pass null explicitly.
     */
    public SettingString mRandomUUID = new SettingString("uuid_for_android_id_is_null", this);
    public SettingString mEpayId = new SettingString("163_cbg_epay_id", this, null);
    public SettingString mEpayKey = new SettingString("163_cbg_epay_key", this, null);
}
