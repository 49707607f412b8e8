/* Stand-in for the closed payment SDK com.netease.epay.sdk: the bind-card flow. It answers later on
 * the main thread, not bound unless a test has called EpayHelper.setPaidForTest(true); a bound answer
 * first tells the merchant server, as a payment does (EpayHelper). */
package com.netease.epay.sdk.core;

import android.content.Context;

public class OnlyForApp {
    private final EpayCallBack callBack;

    public OnlyForApp(EpayCallBack callBack) {
        this.callBack = callBack;
    }

    public void addCard(Context context) {
        EpayHelper.notifyThenAnswer(callBack, EpayHelper.BIZ_ADD_CARD, "bindcard", null);
    }
}
