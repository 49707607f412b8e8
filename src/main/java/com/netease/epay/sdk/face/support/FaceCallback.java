/*
 * Network callback base for face-related requests. Failures left unhandled go to FaceResultHandler
 * for three specific retcodes. All other codes go to the overridable showFailure, which by default
 * shows retdesc as a toast.
 */
package com.netease.epay.sdk.face.support;

import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.face.ui.FaceResultHandler;

public abstract class FaceCallback<T> extends NetCallback<T> {
    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        // Subclasses override showFailure to change the generic path, but the three codes below
        // always bypass it.
        switch (response.retcode) {
            case "090083":
            case "090082":
            case "090084":
                new FaceResultHandler(activity, response.retcode, response.retdesc).handleResult();
                break;
            default:
                showFailure(response, activity);
                break;
        }
    }

    public void showFailure(NewBaseResponse response, FragmentActivity activity) {
        ToastUtil.show(activity, response.retdesc);
    }

}
