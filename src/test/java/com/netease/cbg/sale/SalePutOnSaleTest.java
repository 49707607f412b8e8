/*
 * Takes an item that was on sale before, puts it back on sale at a lower price, and confirms. It
 * passes the SMS check that a price change needs and checks the new listing on the server. The
 * listing is looked up before and after the check to show that only the check puts it on sale.
 */
package com.netease.cbg.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.VerifyMobile;

import org.junit.Test;

/** Put on sale at a new price: fee, confirm, the SMS check of a price change. */
public class SalePutOnSaleTest extends AppTestBase {

    @Test
    public void itemSoldBeforeGoesOnSaleAtANewPriceAfterTheSmsCheck() throws Exception {
        AppDriver driver = SaleSteps.signIn(startApp(), "seller@163.com");
        // 赤兔 was on sale at 560 before
        driver.tap("layout_my_sale").tap("未上架").tap("tv_put_on_sale");
        // The screen opens with the item's earlier price, 560.00, filled in.
        assertTrue(driver.shownText().contains("560.00"));
        driver.type("et_put_on_sale_price", "500").waitFor(1);
        // At 500 the 5% fee is 25.00, so 500 − 25 gives the income of 475.00.
        assertTrue(driver.shownText().contains("475.00"));
        String confirm = driver.tap("btn_put_on_sale").shownText();
        // The confirm dialog repeats the price, the 25.00 fee and the 14-day sale period.
        assertTrue(confirm, confirm.contains("500") && confirm.contains("25.00") && confirm.contains("14"));
        driver.tap("确定");
        assertTrue(driver.current() instanceof VerifyMobile);
        assertTrue(driver.shownText().contains("138****6601"));
        // The item is not listed yet, because the confirm only leads to the SMS screen.
        assertNull(SaleSteps.listing(driver, "9002"));

        // the SMS stand-in sends the last six digits of the phone
        driver.tap("btn_send_sms_code").type("edit_text_sms_code", "006601").tap("action_finish").waitFor(1);
        assertTrue(driver.screen(), driver.current() instanceof EquipInfoActivity);
        JsonObject listed = SaleSteps.listing(driver, "9002");
        // The price is stored in hundredths, so 500 becomes 50000, and the 14 days show in
        // time_desc.
        assertEquals(50000, listed.get("price").getAsInt());
        assertEquals("剩余14天", listed.get("time_desc").getAsString());
    }
}
