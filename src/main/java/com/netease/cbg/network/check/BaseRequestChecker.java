/*
 * Collects response handlers whose requests hit an OTP, captcha or session-timeout check, then
 * either replays or drops them. Each listener callback only records the handler; subclasses decide
 * when the check is resolved and call restartAllRequest to run every recorded handler again, or
 * clearAllRequest to forget them. The collection belongs to this instance, so a handler is
 * replayed only by the checker that recorded it.
 */
package com.netease.cbg.network.check;

import android.app.Activity;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.OnRequestCheckListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class BaseRequestChecker implements OnRequestCheckListener {

    public static Thunder thunder;
    protected Activity mActivity;

    /**
     * A HashSet, so a handler reported several times before a restart is replayed once, and replay
     * order follows the set rather than arrival.
     */
    private Set<CbgAsyncHttpResponseHandler> handlers;

    public BaseRequestChecker(Activity activity) {
        this.mActivity = activity;
        handlers = new HashSet<>();
    }

    @Override
    public void onNeedCheckOtp(CbgAsyncHttpResponseHandler handler, JSONObject result) {
        if (thunder != null) {
            Class[] paramTypes = {CbgAsyncHttpResponseHandler.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{handler, result}, paramTypes, this, thunder, false, 1873)) {
                ThunderUtil.dropVoid(new Object[]{handler, result}, paramTypes, this, thunder, false, 1873);
                return;
            }
        }
        // result is not used here; the base only queues the handler for a later restart.
        handlers.add(handler);
    }

    @Override
    public void onNeedCaptcha(CbgAsyncHttpResponseHandler handler, JSONObject result) {
        if (thunder != null) {
            Class[] paramTypes = {CbgAsyncHttpResponseHandler.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{handler, result}, paramTypes, this, thunder, false, 1874)) {
                ThunderUtil.dropVoid(new Object[]{handler, result}, paramTypes, this, thunder, false, 1874);
                return;
            }
        }
        handlers.add(handler);
    }

    @Override
    public void onSessionTimeout(CbgAsyncHttpResponseHandler handler, JSONObject result) {
        if (thunder != null) {
            Class[] paramTypes = {CbgAsyncHttpResponseHandler.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{handler, result}, paramTypes, this, thunder, false, 1875)) {
                ThunderUtil.dropVoid(new Object[]{handler, result}, paramTypes, this, thunder, false, 1875);
                return;
            }
        }
        handlers.add(handler);
    }

    protected void clearAllRequest() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1876)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1876);
            return;
        }
        // Handlers are discarded without runAgain, so this checker does not resend their requests.
        handlers.clear();
    }

    protected void restartAllRequest() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1877)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1877);
            return;
        }
        for (CbgAsyncHttpResponseHandler handler : handlers) {
            // Each recorded handler reruns its request; the set is emptied afterwards, so a second
            // call replays nothing.
            handler.runAgain();
        }
        handlers.clear();
    }

    public void release() {

    }
}
