package com.netease.cbg.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.MyEquipActivity;
import com.netease.cbg.activities.PutOnSaleActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The sale rules, one after the other on the put-on-sale screen (the app's sign-in is
 * kept in singletons, so one test): a price outside the config's limits is refused; the fee shown
 * is the server's for that price; a wrong SMS code keeps the item off sale.
 */
public class SaleRulesTest extends AppTestBase {

    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    @Test
    public void priceLimitsServerFeeAndWrongSmsCode() throws Exception {
        AppDriver driver = SaleSteps.signIn(startApp(), "seller@163.com");
        driver.tap("layout_my_sale").tap("未上架").tap("tv_put_on_sale");
        assertTrue(driver.current() instanceof PutOnSaleActivity);

        // config: 10 to 100000 yuan. Below: nothing is asked of the server; above: the maximum.
        driver.type("et_put_on_sale_price", "5").waitFor(1).tap("btn_put_on_sale").waitFor(1);
        assertTrue(driver.current() instanceof PutOnSaleActivity);
        assertFalse(driver.server.requests.toString(), driver.server.requests.contains("/cbg-center/user_trade.py?get_poundage"));
        driver.type("et_put_on_sale_price", "200000").waitFor(1);
        assertEquals("100000.00", text(driver, "et_put_on_sale_price"));
        // the refused tap leaves the button off (a real tap first moves the focus, which puts
        // the minimum in): the screen is opened anew
        driver.back().tap("tv_put_on_sale");

        // the fee and income shown are the server's answer for the price typed
        driver.type("et_put_on_sale_price", "1234.5").waitFor(1);
        String ask = driver.server.url() + "/cbg-center/user_trade.py?act=get_poundage&serverid=101&equipid=9002&price=1234.5";
        JsonObject fee;
        try (InputStream in = new URL(ask).openStream()) {
            fee = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        assertEquals(String.format("%.2f", fee.get("poundage").getAsInt() / 100.0), text(driver, "tv_poundage"));
        assertEquals(String.format("%.2f", fee.get("income").getAsInt() / 100.0), text(driver, "tv_real_income"));

        // a new price needs the SMS code: a wrong one leaves the item off sale
        driver.tap("btn_put_on_sale").tap("确定");
        driver.tap("btn_send_sms_code").type("edit_text_sms_code", "123456").tap("action_finish");
        assertTrue(driver.shownText().contains("验证码错误"));
        driver.tap("alert_btn").back();
        assertTrue(driver.current() instanceof PutOnSaleActivity);
        assertFalse(driver.server.requests.contains("/cbg-center/query.py?get_equip_detail"));
        assertNull(SaleSteps.listing(driver, "9002"));
        driver.back();
        assertTrue(driver.current() instanceof MyEquipActivity);
        driver.tap("未上架");
        assertTrue(driver.shownText().contains("赤兔"));
    }
}
