/*
 * Callbacks for a timeout, either bare or carrying the request's RequestInfo.
 */
package com.netease.cbg.listener;

import com.netease.cbg.models.RequestInfo;

public interface OnTimeoutListener {
    void onTimeout();

    void onTimeOutData(RequestInfo info);
}
