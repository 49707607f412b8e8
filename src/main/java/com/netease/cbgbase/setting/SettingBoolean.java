/*
 * Boolean Setting stored through the owning AbsSettingPrefs; isTrue, setTrue and setFalse are
 * shorthands over value and setValue.
 */
package com.netease.cbgbase.setting;

public class SettingBoolean extends Setting<Boolean> {
    public SettingBoolean(String key, AbsSettingPrefs prefs, Boolean defValue) {
        super(key, prefs, defValue);
    }

    public SettingBoolean(String key, AbsSettingPrefs prefs) {
        super(key, prefs);
    }

    @Override
    public Boolean value() {
        // With no default given, a missing key reads as false.
        return mDefault == null ? mSettingPrefs.getBoolean(mKey) :
                mSettingPrefs.getBoolean(mKey, mDefault);
    }

    @Override
    public void setValue(Boolean value) {
        mSettingPrefs.putBoolean(mKey, value);
    }

    public boolean isTrue() {
        // Both branches of value return a primitive boolean, so this unboxing never meets null.
        return value();
    }

    public void setTrue() {
        setValue(true);
    }

    public void setFalse() {
        setValue(false);
    }


}
