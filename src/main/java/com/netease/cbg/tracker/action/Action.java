/*
 * Holds one tracking event as a map of string params, which Tracker turns into a query string. The
 * mutators assert changeable with JUnit's Assert, which throws when it is false. clone yields a
 * changeable copy with its own map, so a fixed action can be extended without altering it.
 */
package com.netease.cbg.tracker.action;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public class Action implements LogType, Cloneable {
    public String mLog;
    public String mDescribe;
    public String text;

    protected HashMap<String, String> mParams = new HashMap<>();

    /**
     * Subclasses start changeable so their constructors can call addParam.
     */
    protected Action() {
        changeable = true;
    }

    /**
     * setLog does not check changeable, so the log param is set even for fixed actions.
     */
    public Action(String log, String describe, boolean changeable) {
        this.mLog = log;
        this.mDescribe = describe;
        if (!TextUtils.isEmpty(mLog)) {
            setLog(mLog);
        }
        this.changeable = changeable;
    }

    public Action(String log, String describe) {
        this(log, describe, false);
    }

    public String getDescribe() {
        return mDescribe;
    }

    protected boolean changeable;

    public boolean isChangeable() {
        return changeable;
    }

    @Override
    public Action clone() {
        Action action = null;
        try {
            action = (Action) super.clone();
            action.mParams = (HashMap<String, String>) mParams.clone();
            action.changeable = true;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return action;
    }

    public Action setText(String text) {
        Assert.assertEquals(changeable, true);
        this.text = text;
        mParams.put("text", text);
        return this;
    }

    public String getText() {
        return text;
    }

    /**
     * No changeable check, unlike the other mutators.
     */
    public Action setLog(String log) {
        this.mLog = log;
        mParams.put("log", mLog);
        return this;
    }

    public Action addParam(String key, String value) {
        Assert.assertEquals(changeable, true);
        mParams.put(key, value);
        return this;
    }

    public Action removeParam(String key) {
        Assert.assertEquals(changeable, true);
        mParams.remove(key);
        return this;
    }

    public Action addAllParams(Map<String, String> map) {
        Assert.assertEquals(changeable, true);
        mParams.putAll(map);
        return this;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    private boolean cancel;//是否终止跟踪埋点数据

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

}
