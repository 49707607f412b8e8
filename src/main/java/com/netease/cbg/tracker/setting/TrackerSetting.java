/*
 * Keeps tracker switches and sample rates in a private SharedPreferences file named after the app
 * package plus ".auto_tracker_setting". Each setter writes with apply, so the change is saved
 * asynchronously; getters fall back to 1 for both rates and true for both switches when nothing is
 * stored.
 */
package com.netease.cbg.tracker.setting;

import android.content.Context;
import android.content.SharedPreferences;

public class TrackerSetting {
    private SharedPreferences preferences;

    public TrackerSetting(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + ".auto_tracker_setting",
                Context.MODE_PRIVATE);
    }

    public float getLocalSampleRate() {
        float sample_rate;
        if (!preferences.contains("key_local_sample_rate")) {
            // The hash is reduced to 0..9999, shifted up by one and divided by 10000, giving
            // 0.0001..1.0 for a non-negative hash; a hash of 123456 gives 3456 + 1 = 3457, so
            // 0.3457. The result is stored, so later calls return the same number.
            sample_rate = (Math.abs(new Object().hashCode()) % 10000 + 1) / 10000F; // never 0!
            preferences.edit().putFloat("key_local_sample_rate", sample_rate).apply();
        } else {
            sample_rate = preferences.getFloat("key_local_sample_rate", 0);
        }
        return sample_rate;
    }

    public void setSampleRate(float sampleRate) {
        preferences.edit().putFloat("key_sample_rate", sampleRate).apply();
    }

    public float getSampleRate() {
        return preferences.getFloat("key_sample_rate", 1);
    }

    public void setAutoSampleRate(float sampleRate) {
        preferences.edit().putFloat("key_auto_sample_rate", sampleRate).apply();
    }

    public float getAutoSampleRate() {
        return preferences.getFloat("key_auto_sample_rate", 1);
    }

    public boolean isEnable() {
        return preferences.getBoolean("key_enable", true);
    }

    public boolean isAutoEnable() {
        return preferences.getBoolean("key_auto_enable", true);
    }

    public void setAutoEnable(boolean enable) {
        preferences.edit().putBoolean("key_auto_enable", enable).apply();
    }

    public void setEnable(boolean enable) {
        preferences.edit().putBoolean("key_enable", enable).apply();
    }
}
