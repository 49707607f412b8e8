package com.netease.cbg.item;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.cbg.AppDriver;
import com.netease.cbg.activities.MyFavorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouriteRemovedElsewhereTest {
    private AppDriver driver;

    @After
    public void stopServer() {
        if (driver != null) {
            driver.stop();
        }
    }

    @Test
    public void aFavouriteRemovedFromItsDetailLeavesTheListOnReturn() throws Exception {
        driver = SignIn.as(new AppDriver().start(), "alice@163.com");
        driver.tap("tv_buyer").tap("85级剑客，全身紫装").tap("btn_collect").back();
        driver.tap("tv_me").tap("我的收藏").tap("85级剑客，全身紫装").tap("btn_collect");
        assertTrue(driver.screen().contains("已取消收藏"));
        driver.back();
        assertTrue(driver.screen(), driver.current() instanceof MyFavorActivity);
        assertFalse(driver.shownText(), driver.shownText().contains("85级剑客，全身紫装"));
    }
}
