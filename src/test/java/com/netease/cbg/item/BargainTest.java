/*
 * Checks that a signed-in user can make a counter-offer on a listed item, and that the only offer
 * the test server records is the accepted one. The test opens the item's bargain screen and tries
 * three prices in turn: a malformed one, one above the asking price, and a lower one that is
 * accepted.
 */
package com.netease.cbg.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.BargainActivity;
import com.netease.cbg.activities.EquipInfoActivity;

import org.junit.Test;

import java.util.List;

public class BargainTest extends AppTestBase {

    @Test
    public void aCounterOfferBelowThePriceIsSentAndOthersAreRefused() throws Exception {
        AppDriver driver = SignIn.as(startApp(), "alice@163.com");
        driver.tap("tv_buyer").tap("85级剑客，全身紫装").tap("btn_bargain");
        assertTrue(driver.screen(), driver.current() instanceof BargainActivity);
        // The screen refuses "12.5" as a malformed price before anything is sent.
        driver.type("edit_txt_bargain", "12.5").tap("btn_confirm_bargain");
        assertTrue(driver.screen().contains("请输入正确的价格"));
        driver.type("edit_txt_bargain", "3000").tap("btn_confirm_bargain");
        assertTrue(driver.screen().contains("还价价格必须低于当前售价"));
        // The "确定" tap dismisses the too-high-price message, so the next price can be typed on the
        // same screen.
        driver.tap("确定").type("edit_txt_bargain", "2000").tap("btn_confirm_bargain");
        String screen = driver.screen();
        assertTrue(screen, screen.contains("还价成功") && driver.current() instanceof EquipInfoActivity);
        @SuppressWarnings("unchecked")
        List<JsonObject> offers = (List<JsonObject>) driver.server.state.get("item.bargains");
        assertEquals(1, offers.size());
        // The server keeps the price multiplied by 100, so the 2000 entered is stored as 200000.
        assertEquals(200000, offers.get(0).get("price").getAsInt());
        assertEquals("alice@163.com", offers.get(0).get("account").getAsString());
    }
}
