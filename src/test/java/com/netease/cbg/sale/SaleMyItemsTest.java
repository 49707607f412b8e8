package com.netease.cbg.sale;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.MyEquipActivity;

import org.junit.Test;

/** My items: Me → my sale; take an item off sale, take another back. */
public class SaleMyItemsTest extends AppTestBase {

    @Test
    public void itemOnSaleComesOffAndOneNotOnSaleGoesBack() throws Exception {
        AppDriver driver = SaleSteps.signIn(startApp(), "seller@163.com");
        driver.tap("layout_my_sale");
        assertTrue(driver.current() instanceof MyEquipActivity);
        String onSale = driver.shownText();
        assertTrue(onSale, onSale.contains("药师") && onSale.contains("剑客") && onSale.contains("剩余6天"));

        // the first row (药师, the newest) comes off sale and leaves the listings
        String shown = driver.tap("tv_off_sale").tap("确定").screen();
        assertTrue(shown, shown.contains("下架成功") && !shown.contains("药师"));
        assertNull(SaleSteps.listing(driver, "1005"));

        // not on sale: 赤兔 first; it goes back to the game
        driver.tap("未上架");
        assertTrue(driver.shownText().contains("赤兔"));
        driver.tap("tv_take_back").tap("确定");
        assertTrue(driver.server.requests.contains("/cbg-center/user_trade.py?take_back"));
        driver.tap("已取回");
        shown = driver.shownText();
        assertTrue(shown, shown.contains("赤兔") && shown.contains("精铁矿石"));
    }
}
