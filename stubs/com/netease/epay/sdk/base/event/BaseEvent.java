/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.event.BaseEvent: the
 * result one screen hands to its controller. */
package com.netease.epay.sdk.base.event;

import android.support.v4.app.FragmentActivity;

public class BaseEvent {
    private static final String CODE_SUCCESS = "000000";

    public boolean isSuccess;
    public String code;
    public String msg;
    public FragmentActivity activity;

    public BaseEvent(String code, String msg, FragmentActivity activity) {
        this.isSuccess = CODE_SUCCESS.equals(code);
        this.code = code;
        this.msg = msg;
        this.activity = activity;
    }
}
