/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.NetCallback: the answer to
 * one HttpClient request. */
package com.netease.epay.sdk;

import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ToastUtil;

public abstract class NetCallback<T> {

    public abstract void success(FragmentActivity activity, T data);

    /**
     * A failure goes here first; returning true means it is handled and onUnhandledFail is skipped.
     */
    public boolean parseFailureBySelf(NewBaseResponse response) {
        return false;
    }

    /**
     * By default the server's description is shown as a toast.
     */
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        ToastUtil.show(activity, response.retdesc);
    }
}
