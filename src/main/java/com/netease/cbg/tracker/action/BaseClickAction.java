/*
 * Click event whose constructors always set the log param to click_event, replacing any log passed
 * in; tid is added only when non-empty.
 */
package com.netease.cbg.tracker.action;

import android.text.TextUtils;

public class BaseClickAction extends Action {
    protected String mTid;

    protected BaseClickAction() {
        setLog(LogType.TYPE_CLICK_EVENT);
    }

    public BaseClickAction(String log, String tid, String describe) {
        this(log, tid, describe, false);
    }

    public BaseClickAction(String log, String tid, String describe, boolean changeable) {
        super(log, describe, changeable);
        // Overrides the log value the superclass constructor just stored.
        setLog(LogType.TYPE_CLICK_EVENT);
        this.mTid = tid;
        if (!TextUtils.isEmpty(mTid)) {
            mParams.put("tid", this.mTid);
        }
    }

}
