/*
 * Ends a payment flow and reports its result once. A success or failure event is built from the
 * current CoreData.bizType. clearAll then cancels HTTP requests, finishes activities and resets
 * bizType to -2. Outside wallet mode it clears controllers and hands the event either to
 * QvhuaHelper, for failures when it has a callback, or to the callback registered for that biz
 * type. Callbacks live in a static map, one per biz type, and each is removed as it is delivered.
 */
package com.netease.epay.sdk;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.QvhuaHelper;

public class ExitUtil {

    /**
     * A later registration for the same biz type replaces the earlier callback.
     */
    private static SparseArray<EpayCallBack> callBackMap = new SparseArray<>();

    public static void successCallback() {
        successCallback(null);
    }

    public static void successCallback(String agentQuickPayId) {
        EpayEvent event = new EpayEvent();
        // Read before clearAll resets bizType, so the event still carries the finishing flow's
        // type.
        event.biztype = CoreData.bizType;
        event.isSucc = true;
        event.quickPayId = agentQuickPayId;
        clearAll(event);
    }

    public static void failCallback(String code, String desp) {
        EpayEvent event = new EpayEvent();
        event.biztype = CoreData.bizType;
        event.isSucc = false;
        event.code = code;
        event.desp = desp;
        clearAll(event);
    }

    /**
     * Requests are cancelled and activities finished on every call, even when bizType is already
     * -2.
     */
    public static void clearAll(EpayEvent event) {
        HttpClient.cancelAll();
        FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptKeeps();
        // -2 marks that no flow is active, so a second call delivers nothing.
        if (CoreData.bizType != -2) {
            CoreData.bizType = -2;
            // Wallet mode only sends a refresh broadcast; no callback is invoked, and registered
            // ones stay in the map.
            if (CoreData.isOnWalletMode) {
                LocalBroadcastManager manager = LocalBroadcastManager
                        .getInstance(null);
                Intent intent = new Intent("epaysdk.wallet.refresh");
                if (manager != null)
                    manager.sendBroadcast(intent);
            } else {
                ControllerRouter.clearAllControllers();
                LogicUtil.finishPay();
                // Successes always go to the registered callback; only failures can be routed to
                // QvhuaHelper.
                if (QvhuaHelper.getInstance(null).haveCallBack() && !event.isSucc)
                    QvhuaHelper.getInstance(null).returnCallBackExit(event);
                else
                    sendEvent(event);
            }
        }
    }

    private static void sendEvent(EpayEvent epayEvent) {
        EpayCallBack callBack = callBackMap.get(epayEvent.biztype);
        if (callBack != null) {
            // The entry is removed before result() runs, so a callback that registers again inside
            // result() keeps its new entry.
            callBackMap.remove(epayEvent.biztype);
            callBack.result(epayEvent);
        }
    }

    /**
     * A null callback is ignored and leaves any existing entry in place.
     */
    public static synchronized void registerCallBack(int biztype, EpayCallBack epayCallBack) {
        if (epayCallBack != null) {
            callBackMap.put(biztype, epayCallBack);
        }
    }

    public static void clearCallBacks() {
        // Pending callbacks are dropped without being invoked.
        callBackMap.clear();
    }
}
