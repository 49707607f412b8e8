package com.netease.cbg.kylin;

/**
 * Wraps the Thunder loaded from a patch, so an error in patch code is reported and does not
 * reach the patched method.
 */
public class ProxyThunder implements Thunder {

    private final Thunder mThunder;

    public ProxyThunder(Thunder thunder) {
        mThunder = thunder;
    }

    @Override
    public boolean canDrop(MethodInfo methodInfo) {
        try {
            return mThunder.canDrop(methodInfo);
        } catch (Throwable e) {
            onError("canDrop", e);
            return false;
        }
    }

    @Override
    public Object drop(MethodInfo methodInfo) {
        try {
            return mThunder.drop(methodInfo);
        } catch (Throwable e) {
            onError("drop", e);
            return null;
        }
    }

    private void onError(String action, Throwable e) {
        KylinLog.e(action + " fail in " + mThunder + ": " + e);
        Kylin.get().onException(e instanceof Exception ? (Exception) e : new Exception(e));
    }
}
