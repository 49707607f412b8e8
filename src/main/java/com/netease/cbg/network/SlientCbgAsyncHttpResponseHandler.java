/*
 * A CbgAsyncHttpResponseHandler whose onError is empty, replacing the superclass's error handling
 * so subclasses implement only success.
 */
package com.netease.cbg.network;

import android.app.Activity;

import com.netease.cbg.kylin.Thunder;

public abstract class SlientCbgAsyncHttpResponseHandler extends CbgAsyncHttpResponseHandler {

    public static Thunder thunder;

    public SlientCbgAsyncHttpResponseHandler(Activity activity) {
        super(activity);
    }

    public SlientCbgAsyncHttpResponseHandler(Activity activity, String loadingText) {
        super(activity, loadingText);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {

    }
}
