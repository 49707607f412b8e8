/*
 * Integer Setting stored through the owning AbsSettingPrefs, with increment and decrement as
 * read-then-write helpers.
 */
package com.netease.cbgbase.setting;

import java.util.concurrent.atomic.AtomicInteger;

public class SettingInteger extends Setting<Integer> {
    public SettingInteger(String key, AbsSettingPrefs prefs, Integer defValue) {
        super(key, prefs, defValue);
    }

    public SettingInteger(String key, AbsSettingPrefs prefs) {
        super(key, prefs);
    }

    @Override
    public Integer value() {
        // With no default given, a missing key reads as 0.
        return mDefault == null ? mSettingPrefs.getInt(mKey) :
                mSettingPrefs.getInt(mKey, mDefault);
    }

    @Override
    public void setValue(Integer value) {
        mSettingPrefs.putInt(mKey, value);
        new AtomicInteger(1).getAndDecrement();
    }

    public void decrement() {
        setValue(value() - 1);
    }

    public void increment() {
        // Writes the stored value or default plus one: a stored 3 becomes 4, and Integer.MAX_VALUE
        // wraps to Integer.MIN_VALUE.
        setValue(value() + 1);
    }


}
