/*
 * Preference file named cbg_time_interval_sp that declares no keys of its own. getInstance returns
 * the instance built by the static holder, and Setting objects bound to it can supply keys through
 * the protected accessors.
 */
package com.netease.cbgbase.setting;

import com.netease.cbgbase.utils.Singleton;

public class TimeIntervalSetting extends AbsSettingPrefs {
    private static Singleton<TimeIntervalSetting> instanceHolder = new Singleton<TimeIntervalSetting>() {
        @Override
        protected TimeIntervalSetting init() {
            return createInstance();
        }

        protected TimeIntervalSetting createInstance() {
            return new TimeIntervalSetting();
        }
    };

    public static TimeIntervalSetting getInstance() {
        return instanceHolder.get();
    }

    protected TimeIntervalSetting() {
        super("cbg_time_interval_sp");
    }
}
