/*
 * Set-of-strings Setting. add and remove change the set returned by value in place and write
 * nothing, so save must be called afterwards to persist the change.
 */
package com.netease.cbgbase.setting;

import java.util.HashSet;
import java.util.Set;

public class SettingStringSet extends Setting<Set<String>> {
    public SettingStringSet(String key, AbsSettingPrefs prefs) {
        // The two-argument form passes an empty HashSet as the default, so a missing key yields
        // that same set object.
        this(key, prefs, new HashSet<String>());
    }

    public SettingStringSet(String key, AbsSettingPrefs prefs, Set<String> defValue) {
        super(key, prefs, defValue);
    }

    @Override
    public Set<String> value() {
        return mDefault == null ? mSettingPrefs.getStringSet(mKey, new HashSet<String>()) :
                mSettingPrefs.getStringSet(mKey, mDefault);
    }

    @Override
    public void setValue(Set<String> value) {
        mSettingPrefs.putStringSet(mKey, value);
    }

    public void add(String value) {
        value().add(value);
    }

    public void save() {
        mSettingPrefs.putStringSet(mKey, value());
    }

    public void remove(String value) {
        value().remove(value);
    }
}
