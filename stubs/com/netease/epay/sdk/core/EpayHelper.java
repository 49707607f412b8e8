/* Stand-in for the closed payment SDK com.netease.epay.sdk: each flow answers its callback later on
 * the main thread, unpaid (a failed EpayEvent) unless a test has called setPaidForTest(true). */
package com.netease.epay.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.epay.sdk.base.event.EpayEvent;

public class EpayHelper {
    static final int BIZ_PAY = 1;
    static final int BIZ_ADD_CARD = 803;
    private static final String CODE_SUCCESS = "000000";
    private static final String CODE_UNPAID = "unpaid";

    private static EpayInitParams initParams;
    private static boolean paid;

    private final EpayCallBack callBack;

    public EpayHelper(EpayCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The account and signed arguments for the flows that follow.
     */
    public static void initParams(EpayInitParams params) {
        initParams = params;
    }

    /**
     * For tests only: makes every flow answer paid (true) or unpaid (false, the default).
     */
    public static void setPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    public void pay(Activity activity, String orderId) {
        answer(callBack, BIZ_PAY, null);
    }

    public void cashier_payQuickCard(Activity activity, String orderId, String quickPayId) {
        answer(callBack, BIZ_PAY, quickPayId);
    }

    public void cashier_AddCard(Activity activity, String orderId) {
        answer(callBack, BIZ_PAY, null);
    }

    public void openH5OnLineBankPay(Activity activity, Object bank, String orderId) {
        answer(callBack, BIZ_PAY, null);
    }

    static void answer(final EpayCallBack callBack, final int biztype, final String quickPayId) {
        final EpayEvent event = new EpayEvent();
        event.biztype = biztype;
        event.quickPayId = quickPayId;
        event.isSucc = paid;
        event.code = paid ? CODE_SUCCESS : CODE_UNPAID;
        event.desp = paid ? "支付成功" : "未支付";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.result(event);
            }
        });
    }
}
