/*
 * Checks that an item removed from favourites on its own detail page is gone from the favourites
 * list when the user backs out to it. The item is first added from the buyer listing, then removed
 * from the detail page reached through the list.
 */
package com.netease.cbg.item;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.MyFavorActivity;

import org.junit.Test;

public class FavouriteRemovedElsewhereTest extends AppTestBase {

    @Test
    public void aFavouriteRemovedFromItsDetailLeavesTheListOnReturn() throws Exception {
        AppDriver driver = SignIn.as(startApp(), "alice@163.com");
        driver.tap("tv_buyer").tap("85级剑客，全身紫装").tap("btn_collect").back();
        driver.tap("tv_me").tap("我的收藏").tap("85级剑客，全身紫装").tap("btn_collect");
        assertTrue(driver.screen().contains("已取消收藏"));
        // Backing out does not reopen the list, so the row can only vanish if the list refreshes
        // when the screen comes back into view.
        driver.back();
        assertTrue(driver.screen(), driver.current() instanceof MyFavorActivity);
        assertFalse(driver.shownText(), driver.shownText().contains("85级剑客，全身紫装"));
    }
}
