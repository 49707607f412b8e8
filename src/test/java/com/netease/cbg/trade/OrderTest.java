package com.netease.cbg.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.AddOrderActivity;
import com.netease.cbg.activities.OrderDetailActivity;
import com.netease.cbg.activities.ProductMainActivity;
import com.netease.cbg.activities.WalletPayActivity;

import org.junit.Test;

/** Placing an order, my orders, and an order past its pay window. */
public class OrderTest extends AppTestBase {

    @Test
    public void orderGoesToTheChosenRoleAndCanBeCancelled() throws Exception {
        AppDriver driver = TradeSteps.openOrderScreen(TradeSteps.startSignedIn(appDriver()), "青锋剑");
        assertTrue(driver.current() instanceof AddOrderActivity);
        // a role below the item's level is told so; the price comes once a role is chosen
        driver.tap("layout_chose_role").tap("小月").waitFor(1);
        String shown = driver.shownText();
        assertTrue(shown, shown.contains("收货角色：小月") && shown.contains("未达到装备等级80级"));
        driver.tap("layout_role_info").tap("听风").waitFor(1);
        assertFalse(driver.shownText().contains("未达到装备等级"));
        driver.tap("btn_add_order").waitFor(1);
        assertTrue(driver.screen(), driver.current() instanceof WalletPayActivity);
        assertTrue(driver.shownText().contains("¥520"));
        JsonObject order = TradeSteps.serverOrders(driver).get(0);
        assertEquals("5010001", order.get("buyer_roleid").getAsString());
        assertEquals(1, order.get("status").getAsInt());

        // back on the order screen: the order is placed, and its menu cancels it
        driver.back();
        assertTrue(driver.shownText().contains("立即支付"));
        driver.tap("cancel_order").tap("确定").waitFor(1);
        assertEquals(3, order.get("status").getAsInt());
        // the chosen role is remembered for the next order on that server
        driver.tap("btn_buy").waitFor(1);
        assertTrue(driver.shownText().contains("收货角色：听风"));
    }

    @Test
    public void myOrdersShowDetailCancelAndDelete() throws Exception {
        // a role is bought for the account: no receiving role, the config's alert first
        AppDriver driver = TradeSteps.openOrderScreen(TradeSteps.startSignedIn(appDriver()), "85级剑客，全身紫装");
        assertTrue(driver.shownText().contains("alice@163.com"));
        driver.tap("btn_add_order");
        assertTrue(driver.shownText().contains("角色将转移到您当前登录的帐号下"));
        driver.tap("确定").waitFor(1).back().back().back().tap("tv_order").waitFor(1);
        String shown = driver.shownText();
        assertTrue(shown, shown.contains("待付款") && shown.contains("剩余支付时间"));

        driver.tap("tv_order_desc").waitFor(1);
        assertTrue(driver.current() instanceof OrderDetailActivity);
        assertTrue(driver.shownText().contains("订单过期时间"));
        driver.tap("btn_cancel").tap("确定").waitFor(1);
        assertTrue(driver.current() instanceof ProductMainActivity);
        assertTrue(driver.shownText().contains("已取消"));
        driver.tap("tv_order_desc").waitFor(1);
        shown = driver.shownText();
        assertTrue(shown, shown.contains("订单已取消") && shown.contains("此商品仍在上架中"));
        driver.tap("btn_delete").tap("确定").waitFor(1);
        assertTrue(driver.shownText().contains("暂无订单"));
    }

    @Test
    public void orderPastItsRemainingSecondsShowsAsExpired() throws Exception {
        AppDriver driver = TradeSteps.startSignedIn(appDriver());
        // orders made from now on can be paid for four seconds
        synchronized (driver.server.state) {
            driver.server.state.put("trade.pay_seconds", 4);
        }
        TradeSteps.openOrderScreen(driver, "85级剑客，全身紫装").tap("btn_add_order").tap("确定");
        assertTrue(driver.current() instanceof WalletPayActivity);
        driver.waitFor(5);
        Thread.sleep(2000);
        assertTrue(driver.shownText().contains("支付时间已过，请重新下单～"));
        driver.tap("btn_confirm_pay");
        assertTrue(driver.screen().contains("toast: 支付时间已过，请重新下单～"));
        // the order screen is back to placing an order; the server ended the order too (expired),
        // and My orders lists it among the cancelled ones
        driver.back();
        assertTrue(driver.current() instanceof AddOrderActivity);
        assertTrue(driver.shownText().contains("确认下单"));
        driver.back().back().tap("tv_order").waitFor(1);
        assertEquals(4, TradeSteps.serverOrders(driver).get(0).get("status").getAsInt());
        String shown = driver.shownText();
        assertTrue(shown, shown.contains("已取消") && !shown.contains("剩余支付时间"));
    }
}
