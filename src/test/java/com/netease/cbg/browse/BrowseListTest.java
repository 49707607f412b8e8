package com.netease.cbg.browse;

import static com.netease.cbg.browse.Listings.listed;
import static com.netease.cbg.browse.Listings.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.EquipListActivity;
import com.netease.cbg.activities.EquipListFilterActivityV2;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** A list from Home (shipped config: new home, V2 filter): its kind, order, filter and pages. */
public class BrowseListTest extends AppTestBase {

    @Test
    public void topicListIsSortedFilteredAndPaged() throws Exception {
        AppDriver driver = startApp().tap("热门武器");
        assertTrue(driver.current() instanceof EquipListActivity);
        // the topic's kindid 21: the stand-in's three weapons, in the data file's order
        assertEquals(List.of("青锋剑", "玄铁重刀", "碧落长弓"), names(driver.current()));
        driver.tap("价格");
        assertEquals(List.of("玄铁重刀", "碧落长弓", "青锋剑"), names(driver.current()));
        driver.tap("价格");
        assertEquals(List.of("青锋剑", "碧落长弓", "玄铁重刀"), names(driver.current()));

        // a price typed and then cleared is left out of the query
        Activity filter = driver.tap("txt_filter_button").current();
        assertTrue(filter instanceof EquipListFilterActivityV2);
        driver.tap("价格(元)").type("edit_min", "300").type("edit_min", "").tap("btn_submit");
        Bundle args = shadowOf(filter).getResultIntent().getBundleExtra(EquipListFilterActivityV2.KEY_FILTER_ARGS);
        assertFalse(args.toString(), args.containsKey("price_min"));
        assertEquals(3, listed(driver.current()).size());
        // a lowest price of 300 yuan (30000 fen) leaves out the 268-yuan sword
        driver.tap("txt_filter_button").tap("价格(元)").type("edit_min", "300").tap("btn_submit");
        assertEquals(List.of("青锋剑", "碧落长弓"), names(driver.current()));
        // a price with fen is sent as typed: 1.15 yuan is 115 fen
        filter = driver.tap("txt_filter_button").current();
        driver.tap("价格(元)").type("edit_min", "1.15").tap("btn_submit");
        args = shadowOf(filter).getResultIntent().getBundleExtra(EquipListFilterActivityV2.KEY_FILTER_ARGS);
        assertEquals(115, args.getInt("price_min"));

        // all listings: 20 in pages of 15; page 2 is the last, a further scroll asks for nothing
        driver.back().tap("layout_all_equip");
        assertEquals(15, listed(driver.current()).size());
        Listings.scrollToBottom(driver);
        assertEquals(20, listed(driver.current()).size());
        int asked = Collections.frequency(driver.server.requests, "/cbg-center/query.py");
        Listings.scrollToBottom(driver);
        assertEquals(asked, Collections.frequency(driver.server.requests, "/cbg-center/query.py"));
    }
}
