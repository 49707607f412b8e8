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

    public BaseClickAction(String paramStr1, String paramStr2, String paramStr3) {
        this(paramStr1, paramStr2, paramStr3, false);
    }

    /**
     * Arguments are log, tid, description. The log argument is then overwritten by "click_event".
     * tid is put directly, bypassing the changeable check, and only when non-empty.
     */
    public BaseClickAction(String paramStr1, String paramStr2, String paramStr3, boolean paramBoolean) {
        super(paramStr1, paramStr3, paramBoolean);
        setLog("click_event");
        mTid = paramStr2;
        if (!TextUtils.isEmpty(this.mTid)) {
            this.mParams.put("tid", this.mTid);
        }
    }
}
