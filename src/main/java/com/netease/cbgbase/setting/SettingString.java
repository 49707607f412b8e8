/*
 * String Setting stored through the owning AbsSettingPrefs.
 */
package com.netease.cbgbase.setting;

import android.text.TextUtils;

public class SettingString extends Setting<String>  {
    public SettingString(String key, AbsSettingPrefs prefs) {
        super(key, prefs);
    }

    public SettingString(String key, AbsSettingPrefs prefs, String defValue) {
        super(key, prefs, defValue);
    }

    @Override
    public String value() {
        // With no default given, a missing key reads as null.
        return mDefault == null ? mSettingPrefs.getString(mKey) :
                mSettingPrefs.getString(mKey, mDefault);
    }

    @Override
    public void setValue(String value) {
        mSettingPrefs.putString(mKey, value);
    }

    public boolean isEmpty() {
        // True both for a missing key with no default and for a stored empty string.
        return TextUtils.isEmpty(value());
    }
}
