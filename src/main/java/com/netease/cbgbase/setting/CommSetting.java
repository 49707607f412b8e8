/*
 * Preference file named cbg_common that records update-check and version data, with current and
 * previous version code and name kept as pairs. get returns the instance built by the static
 * holder, and each public Setting field binds one key in this file to that instance.
 */
package com.netease.cbgbase.setting;

import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.Singleton;

/**
 * 通用部分 Setting
 * 比如：更新检查、版本信息
 */
public class CommSetting extends AbsSettingPrefs {

    private static Singleton<CommSetting> instanceHolder = new Singleton<CommSetting>() {
        @Override
        protected CommSetting init() {
            return createInstance();
        }

        /**
         * 创建实例
         * @return CommSetting单例
         */
        protected CommSetting createInstance() {
            return new CommSetting("cbg_common");
        }
    };

    public static CommSetting get() {
        return instanceHolder.get();
    }


    /**
     * 上次检查更新时间
     */
    public SettingLong mLastCheckUpdateTime = new SettingLong("last_check_update_time_key", this, 0L);

    /**
     * 存储最新版本的 VersionCode
     */
    public SettingInteger mCurrentVersionCode = new SettingInteger("key_current_version_code", this, 0);

    /**
     * 存储最新版本的 VersionName
     */
    public SettingString mCurrentVersionName = new SettingString("key_current_version_name", this);

    /**
     * 存储上次版本的 VersionCode
     */
    public SettingInteger mOldVersionCode = new SettingInteger("key_old_version_code", this, 0);

    /**
     * 存储上个版本的 VersionName
     */
    public SettingString mOldVersionName = new SettingString("key_old_version_name", this);

    /**
     * 下载出错次数，按当前版本号分别保存
     */
    public final SettingInteger mInt_UpdateErrorCount = new SettingInteger("download_max_error_count" + AppUtil.getVersionCode(mContext), this);

    /**
     * The superclass constructor runs before the field initializers, so mContext is already set
     * when the error counter's key is built from the app version code; this gives each app version
     * its own count.
     */
    protected CommSetting(String prefsName) {
        super(prefsName);
    }

}
