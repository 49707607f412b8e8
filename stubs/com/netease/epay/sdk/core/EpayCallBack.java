/* Stand-in for the closed payment SDK com.netease.epay.sdk: receives the result of a flow. */
package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.event.EpayEvent;

public interface EpayCallBack {
    void result(EpayEvent event);
}
