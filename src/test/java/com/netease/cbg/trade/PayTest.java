/*
 * Places an order for a listed item with a chosen role, then pays it at the wallet cashier twice.
 * First the payment helper answers unpaid, which leaves the server order at status 1 and the
 * cashier open. Then it answers paid, which moves the same order object to status 2 and opens the
 * success screen. The helper's answer is a static flag, so each test sets it and it is reset
 * afterwards.
 */
package com.netease.cbg.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.PaySuccessActivity;
import com.netease.cbg.activities.WalletPayActivity;
import com.netease.epay.sdk.core.EpayHelper;

import org.junit.After;
import org.junit.Test;

/** Paying an order at the cashier through the payment stand-in. */
public class PayTest extends AppTestBase {

    /**
     * Runs even when an assertion fails, so the static paid flag set at the end of a test never
     * makes later tests pay.
     */
    @After
    public void answerUnpaidAgain() {
        EpayHelper.setPaidForTest(false);
    }

    @Test
    public void unpaidAnswerLeavesTheOrderUnpaidThenAPaidOneCompletesIt() throws Exception {
        AppDriver driver = TradeSteps.openOrderScreen(TradeSteps.startSignedIn(appDriver()), "青锋剑");
        driver.tap("layout_chose_role").tap("听风").waitFor(1).tap("btn_add_order").waitFor(1);
        assertTrue(driver.current() instanceof WalletPayActivity);
        // the balance covers ¥520 and is chosen; the payment stand-in answers unpaid
        assertTrue(driver.shownText().contains("余额支付 ¥520.00"));
        driver.tap("btn_confirm_pay");
        assertTrue(driver.screen().contains("toast: 支付失败，请重试"));
        assertTrue(driver.current() instanceof WalletPayActivity);
        JsonObject order = TradeSteps.serverOrders(driver).get(0);
        assertEquals(1, order.get("status").getAsInt());

        EpayHelper.setPaidForTest(true);
        driver.tap("btn_confirm_pay").waitFor(3);
        assertTrue(driver.screen(), driver.current() instanceof PaySuccessActivity);
        assertEquals(2, order.get("status").getAsInt());
        // the balance paid it, and the paid order is the wallet's latest record
        driver.tap("tv_see_order").waitFor(1).tap("tv_me").tap("layout_my_wallet").waitFor(1);
        String shown = driver.shownText();
        // A fresh account's wallet holds 1000, so paying ¥520 leaves 480.
        assertTrue(shown, shown.contains("480") && shown.contains("青锋剑"));
    }
}
