/*
 * Defines click actions, which always log as "click_event". The four-argument constructor first
 * stores the given log and then overwrites both mLog and the "log" parameter with "click_event". A
 * tid is added only when it is non-empty.
 */
package com.netease.cbgbase.statis.action;

import android.text.TextUtils;

/**
 * 基本的点击action
 */
public class BaseClickAction extends Action {

    protected String mTid;

    protected BaseClickAction() {
        setLog("click_event");
    }

    public BaseClickAction(String log, String tid, String describe) {
        this(log, tid, describe, false);
    }

    public BaseClickAction(String log, String tid, String describe, boolean changeable) {
        super(log, describe, changeable);
        setLog("click_event");
        mTid = tid;
        if (!TextUtils.isEmpty(this.mTid)) {
            this.mParams.put("tid", this.mTid);
        }
    }
}
