/*
 * Long Setting stored through the owning AbsSettingPrefs, as used for the last update-check time
 * in CommSetting.
 */
package com.netease.cbgbase.setting;

public class SettingLong extends Setting<Long> {
    public SettingLong(String key, AbsSettingPrefs prefs) {
        super(key, prefs);
    }

    public SettingLong(String key, AbsSettingPrefs prefs, Long defValue) {
        super(key, prefs, defValue);
    }

    @Override
    public Long value() {
        // With no default given, a missing key reads as 0L.
        return mDefault == null ? mSettingPrefs.getLong(mKey) :
                mSettingPrefs.getLong(mKey, mDefault);
    }

    @Override
    public void setValue(Long value) {
        mSettingPrefs.putLong(mKey, value);
    }

    public void decrement() {
        setValue(value() - 1);
    }

    public void increment() {
        // Read-then-write: a stored 41 becomes 42, or the default plus one when the key is
        // missing.
        setValue(value() + 1);
    }


}
