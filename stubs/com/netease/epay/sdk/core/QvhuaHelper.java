/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.core.QvhuaHelper: the Qvhua
 * flow's own result callback. The app starts no such flow, so none is held and every result goes
 * through ExitUtil's registered callbacks. */
package com.netease.epay.sdk.core;

import android.content.Context;

import com.netease.epay.sdk.base.event.EpayEvent;

public class QvhuaHelper {
    private static final QvhuaHelper instance = new QvhuaHelper();

    private EpayCallBack callBack;

    public static QvhuaHelper getInstance(Context context) {
        return instance;
    }

    public boolean haveCallBack() {
        return callBack != null;
    }

    /**
     * Hands the result to the held callback once and forgets it.
     */
    public void returnCallBackExit(EpayEvent event) {
        EpayCallBack held = callBack;
        callBack = null;
        held.result(event);
    }
}
