/* Stand-in for the closed payment SDK com.netease.epay.sdk: each flow answers its callback later on
 * the main thread, unpaid (a failed EpayEvent) unless a test has called setPaidForTest(true). A paid
 * (or bound) answer first tells the merchant server, as the payment provider does: it posts the
 * payment's orderId and the way it was paid (bindcard for a card bound) to the notifyUrl of the
 * server's pay arguments. */
package com.netease.epay.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.epay.sdk.base.event.EpayEvent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
     * For tests only: makes every flow answer paid or bound (true) or unpaid (false, the default).
     */
    public static void setPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    public void pay(Activity activity, String orderId) {
        notifyThenAnswer(callBack, BIZ_PAY, "balance", null);
    }

    public void cashier_payQuickCard(Activity activity, String orderId, String quickPayId) {
        notifyThenAnswer(callBack, BIZ_PAY, "quickpay", quickPayId);
    }

    public void cashier_AddCard(Activity activity, String orderId) {
        notifyThenAnswer(callBack, BIZ_PAY, "addcard", null);
    }

    public void openH5OnLineBankPay(Activity activity, Object bank, String orderId) {
        notifyThenAnswer(callBack, BIZ_PAY, "onlinebank", null);
    }

    /** Unpaid: answers at once. Paid: notifies the merchant server off the main thread, then answers. */
    static void notifyThenAnswer(final EpayCallBack callBack, final int biztype, final String payMethod, final String quickPayId) {
        final EpayInitParams params = initParams;
        if (!paid || params == null) {
            answer(callBack, biztype, quickPayId);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                answer(callBack, biztype, quickPayId, notifyMerchant(params.args, payMethod, quickPayId));
            }
        }).start();
    }

    /** True when the merchant server took the payment (it answers status 1). */
    private static boolean notifyMerchant(String args, String payMethod, String quickPayId) {
        try {
            JSONObject payArgs = new JSONObject(args);
            String body = "orderId=" + URLEncoder.encode(payArgs.getString("orderId"), "UTF-8")
                    + "&payMethod=" + payMethod
                    + (quickPayId == null ? "" : "&quickPayId=" + URLEncoder.encode(quickPayId, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) new URL(payArgs.getString("notifyUrl")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            connection.disconnect();
            return new JSONObject(reply.toString("UTF-8")).optInt("status") == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static void answer(final EpayCallBack callBack, final int biztype, final String quickPayId) {
        answer(callBack, biztype, quickPayId, paid);
    }

    private static void answer(final EpayCallBack callBack, final int biztype, final String quickPayId, final boolean paid) {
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
