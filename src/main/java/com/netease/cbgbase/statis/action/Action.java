/*
 * Holds one statistics event as a map of string parameters, including "log" for its type. A
 * changeable flag guards setText, addParam and addAllParams through JUnit assertions, which throw
 * when the flag is false. clone() gives an editable copy with its own parameter map, so a fixed
 * shared action can be customised per use.
 */
package com.netease.cbgbase.statis.action;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

/**
 * 统计action
 */
public class Action implements Cloneable {
    public String mDescribe;    //描述
    public String mLog;
    protected HashMap<String, String> mParams = new HashMap<>();
    protected boolean changeable = false;
    public String text;

    /**
     * Subclasses that call no other constructor are editable.
     */
    protected Action() {
        this.changeable = true;
    }

    public Action(String log, String describe, boolean changeable) {
        this.mLog = log;
        this.mDescribe = describe;
        // The "log" parameter is stored only for a non-empty log; setLog itself is not guarded by
        // changeable.
        if (!TextUtils.isEmpty(mLog)) {
            this.setLog(mLog);
        }
        this.changeable = changeable;    //是否可改变
    }

    public Action(String log, String describe) {
        this(log, describe, false);
    }

    public String getDescribe() {
        return this.mDescribe;
    }

    @Override
    public Action clone() {
        Action action = null;
        try {
            action = (Action) super.clone();
            // HashMap.clone copies the map shallowly; the strings are shared, but the copy can be
            // edited without touching the original. The method returns null if cloning fails.
            action.mParams = ((HashMap) this.mParams.clone());
            action.changeable = true;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return action;
    }

    public Action setText(String text) {
        Assert.assertEquals(this.changeable, true);
        this.text = text;
        this.mParams.put("text", this.text);
        return this;
    }

    public Action setLog(String log) {
        this.mLog = log;
        this.mParams.put("log", this.mLog);
        return this;
    }

    public Action addParam(String key, String value) {
        Assert.assertEquals(this.changeable, true);
        this.mParams.put(key, value);
        return this;
    }

    public Action addAllParams(Map<String, String> params) {
        Assert.assertEquals(this.changeable, true);
        this.mParams.putAll(params);
        return this;
    }

    /**
     * Returns the live map, so changes made by callers bypass the changeable check.
     */
    public Map<String, String> getParams() {
        return this.mParams;
    }
}
