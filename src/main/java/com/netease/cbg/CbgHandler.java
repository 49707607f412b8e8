package com.netease.cbg;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the app's main thread; subclasses handle the messages.
 */
public class CbgHandler extends Handler {
    public CbgHandler() {
        super(Looper.getMainLooper());
    }
}
