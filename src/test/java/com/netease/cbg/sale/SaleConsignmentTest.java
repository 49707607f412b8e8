/*
 * Signs in as a seller and opens a registered role's consignment entry in a WebActivity. It
 * answers that page's licence call, sets a price, and passes the first-sale SMS check. It then
 * finds the role among the server's listings. driver.web delivers the page's named call with a
 * JSON argument, and the app's answer to it opens ConsignmentSaleActivity.
 */
package com.netease.cbg.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.ConsignmentSaleActivity;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.VerifyMobile;
import com.netease.cbg.activities.WebActivity;

import org.junit.Test;

/** Consignment: a registered role, the page's licence call, fee, the first-sale SMS check. */
public class SaleConsignmentTest extends AppTestBase {

    @Test
    public void registeredRoleIsConsignedAfterTheFirstSaleCheck() throws Exception {
        AppDriver driver = SaleSteps.signIn(startApp(), "seller@163.com");
        driver.tap("我的登记").tap("登记成功").tap("tv_agent");
        assertTrue(driver.current() instanceof WebActivity);
        driver.web("checkOnSaleLicense", "{\"accept\":1}");
        assertTrue(driver.screen(), driver.current() instanceof ConsignmentSaleActivity);
        assertTrue(driver.shownText().contains("云中鹤"));

        driver.type("et_put_on_sale_price", "1500").waitFor(1);
        // The fee here is 5% of the price: 1500 × 0.05 = 75.00; waitFor(1) lets it be fetched and
        // shown.
        assertTrue(driver.shownText().contains("75.00"));
        driver.tap("btn_put_on_sale").tap("确定");
        assertTrue(driver.current() instanceof VerifyMobile);
        driver.tap("btn_send_sms_code").type("edit_text_sms_code", "006601").tap("action_finish").waitFor(1);

        assertTrue(driver.screen(), driver.current() instanceof EquipInfoActivity);
        JsonObject listed = null;
        // Scans the server's equips array for the role's name; if the name occurred twice, the
        // last match would be kept.
        for (JsonElement e : driver.server.data().getAsJsonArray("equips")) {
            if ("云中鹤".equals(e.getAsJsonObject().get("format_equip_name").getAsString())) {
                listed = e.getAsJsonObject();
            }
        }
        assertNotNull(listed);
        // The price is stored in hundredths: 1500 × 100 = 150000.
        assertEquals(150000, listed.get("price").getAsInt());
    }
}
