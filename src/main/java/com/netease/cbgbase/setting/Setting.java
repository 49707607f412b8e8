package com.netease.cbgbase.setting;

/**
 * Setting 基类，
 *
 * sp 保存的任意类型的变量都由 Setting 实现
 * 使用的过程中不需要反复配置 key
 */
public abstract class Setting<T> {
    /**
     * 该 setting 的 key
     */
    protected String mKey;
    /**
     * 所属的 AbsSettingPrefs
     */
    protected AbsSettingPrefs mSettingPrefs;

    /**
     * 默认值
     */
    protected T mDefault;

    /**
     * 构造 Setting 的方法1
     * @param key, sp 的 key
     * @param prefs, 管理该 sp 文件的 AbsSettingPrefs
     */
    public Setting(String key, AbsSettingPrefs prefs) {
        // With no default, value() uses the prefs type's own fallback: 0, 0L, false or null.
        this(key, prefs, null);
    }

    /**
     * 构造 Setting 的方法2
     * @param key sp 的 key
     * @param prefs 管理该 sp 文件的 AbsSettingPrefs
     * @param defValue 如果返回 null 有可能会报 NPE，可提供默认值
     */
    public Setting(String key, AbsSettingPrefs prefs, T defValue) {
        mKey = key;
        mSettingPrefs = prefs;
        mDefault = defValue;
    }

    public String key() {
        return mKey;
    }

    public T getDefault() {
        return mDefault;
    }

    /**
     * Writes the default back. With a null default, the Boolean, Integer and Long subclasses throw
     * NullPointerException when unboxing.
     */
    public void setDefault() {
        setValue(mDefault);
    }

    /**
     * 写入sp
     * @param value T
     */
    public abstract void setValue(T value);

    /**
     * 从sp中读取
     * @return 保存的值，未保存时返回默认值
     */
    public abstract T value();

}
