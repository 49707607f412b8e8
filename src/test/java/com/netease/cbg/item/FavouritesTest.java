/*
 * Adds two items to favourites from their detail pages, checks that the list shows them newest
 * first, then removes one with a long press. The removal is checked both on screen and in the test
 * server's per-account favourites map.
 */
package com.netease.cbg.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.MyFavorActivity;

import org.junit.Test;

import java.util.Map;

public class FavouritesTest extends AppTestBase {

    @Test
    public void itemsAddedFromTheirDetailAreListedAndOneIsRemoved() throws Exception {
        AppDriver driver = SignIn.as(startApp(), "alice@163.com");
        driver.tap("tv_buyer").tap("85级剑客，全身紫装").tap("btn_collect");
        String screen = driver.screen();
        // The count goes up by one on collecting: the same item shows "36人收藏" signed out in the
        // detail test, and "37人收藏" here.
        assertTrue(screen, screen.contains("收藏成功") && screen.contains("已收藏") && screen.contains("37人收藏"));
        driver.back().tap("攻击+320 暴击+5%").tap("btn_collect").back();
        driver.tap("tv_me").tap("我的收藏");
        assertTrue(driver.screen(), driver.current() instanceof MyFavorActivity);
        String shown = driver.shownText();
        // The item added second is listed above the first, so the newest favourite comes first.
        assertTrue(shown, shown.contains("85级剑客，全身紫装") && shown.indexOf("攻击+320 暴击+5%") < shown.indexOf("85级剑客，全身紫装"));

        // a long press on a row asks, then removes it
        ListView list = firstView(driver.current().getWindow().getDecorView(), ListView.class);
        // The long-press listener is called directly for row 0, which is the newest favourite,
        // "攻击+320 暴击+5%".
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        driver.waitFor(1).tap("确定");
        shown = driver.shownText();
        assertFalse(shown, shown.contains("攻击+320 暴击+5%"));
        assertTrue(shown, shown.contains("85级剑客，全身紫装"));
        // Only the 85级剑客 item is left under alice's account in the server's map.
        assertEquals(1, ((Map<?, ?>) ((Map<?, ?>) driver.server.state.get("item.collect")).get("alice@163.com")).size());
    }
}
