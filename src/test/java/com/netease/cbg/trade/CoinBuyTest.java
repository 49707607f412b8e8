package com.netease.cbg.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.WalletPayActivity;

import org.junit.Test;

/** Quick coin buy from the coin list's header. */
public class CoinBuyTest extends AppTestBase {

    @Test
    public void coinListHeaderOrdersCoinsForTheChosenRoleAndGoesToPay() throws Exception {
        AppDriver driver = TradeSteps.startSignedIn(appDriver()).tap("金币").waitFor(1);
        assertTrue(driver.shownText().contains("用小助手快速购买金币"));
        // no server chosen yet: the server first, then the receiving role
        driver.tap("100").tap("华东大区").tap("东海之滨").waitFor(1).tap("听风").waitFor(1);
        String dialog = driver.shownText();
        assertTrue(dialog, dialog.contains("100(万)") && dialog.contains("¥12.00"));
        driver.tap("btn_confirm").waitFor(2);
        assertTrue(driver.screen(), driver.current() instanceof WalletPayActivity);
        JsonObject order = TradeSteps.serverOrders(driver).get(0);
        // The dialog's 100(万) is 100 × 10,000, so the stored order counts 1,000,000 coins.
        assertEquals(1000000, order.get("sum_equip_count").getAsLong());
        assertEquals("5010001", order.get("buyer_roleid").getAsString());
    }
}
