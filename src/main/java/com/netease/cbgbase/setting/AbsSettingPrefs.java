/*
 * Base for typed preference files: each subclass names one SharedPreferences file, and every
 * getter and putter goes through a lazily opened handle to it. Setting objects keep a reference to
 * an instance and call these protected methods with their own key and default, so each Setting
 * stays tied to the file it lives in.
 */
package com.netease.cbgbase.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cbgbase.CbgBase;
import com.netease.cbgbase.utils.Singleton;

import java.util.Set;

/**
 * 基类，封装了生成 sharedPrefs 的相关操作
 * sharedPrefs 是懒加载，首次用到的时候初始化
 */
public class AbsSettingPrefs {

    /**
     * 懒加载 sharedPrefs
     */
    private Singleton<SharedPreferences> sharedPrefsHolder = new Singleton<SharedPreferences>() {
        // Runs when the holder is first asked for a value, so prefsName and mContext are read
        // then, not when this field is created; field creation happens before the constructor body
        // assigns them.
        @Override
        protected SharedPreferences init() {
            return createSharedPrefs();
        }

        /**
         * 创建 sharedPrefs
         * @return sharedPrefs
         */
        protected SharedPreferences createSharedPrefs() {
            return mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    };

    private String prefsName;

    protected Context mContext;

    protected AbsSettingPrefs(String prefsName) {
        this.prefsName = prefsName;
        mContext = CbgBase.getContext();
    }

    protected int getInt(String key, int defValue) {
        return sharedPrefsHolder.get().getInt(key, defValue);
    }

    /**
     * The one-argument getters fall back to zero values: 0, 0L, false, or null for strings.
     */
    protected int getInt(String key) {
        return sharedPrefsHolder.get().getInt(key, 0);
    }

    protected long getLong(String key, long defValue) {
        return sharedPrefsHolder.get().getLong(key, defValue);
    }

    protected long getLong(String key) {
        return sharedPrefsHolder.get().getLong(key, 0L);
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return sharedPrefsHolder.get().getBoolean(key, defValue);
    }

    protected boolean getBoolean(String key) {
        return sharedPrefsHolder.get().getBoolean(key, false);
    }

    protected String getString(String key, String defValue) {
        return sharedPrefsHolder.get().getString(key, defValue);
    }

    protected String getString(String key) {
        return sharedPrefsHolder.get().getString(key, null);
    }

    protected Set<String> getStringSet(String key, Set<String> defValues){
        return sharedPrefsHolder.get().getStringSet(key, defValues);
    }

    protected void putInt(String key, int value) {
        // Each put opens its own editor and calls apply, so readers see the change at once while
        // the disk write happens in the background.
        sharedPrefsHolder.get().edit().putInt(key, value).apply();
    }

    protected void putLong(String key, long value) {
        sharedPrefsHolder.get().edit().putLong(key, value).apply();
    }

    protected void putBoolean(String key, boolean value) {
        sharedPrefsHolder.get().edit().putBoolean(key, value).apply();
    }

    protected void putString(String key, String value) {
        sharedPrefsHolder.get().edit().putString(key, value).apply();
    }

    protected void putStringSet(String key, Set<String> values){
        sharedPrefsHolder.get().edit().putStringSet(key, values).apply();
    }

    public void clear() {
        // Removes every key in this file, including those of all Setting objects bound to it.
        sharedPrefsHolder.get().edit().clear().apply();
    }
}
