/*
 * Checks the recently-browsed list in two ways. One test goes through the app's screens, and the
 * other calls LatestBrowseManager directly. The shared singleton keeps its records between tests,
 * so each test calls clearRecords first.
 */
package com.netease.cbg.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.LatestBrowsActivity;
import com.netease.cbg.common.LatestBrowseManager;
import com.netease.cbg.models.Equip;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's singletons outlive a test: the app is started first (names in order), the rule runs in it after. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecentlyBrowsedTest extends AppTestBase {

    /**
     * This method's name sorts first, so the app is started here and the later test can use the
     * singleton it set up.
     */
    @Test
    public void listsViewedItemsNewestFirst() throws Exception {
        AppDriver driver = startApp();
        LatestBrowseManager.getInstance().clearRecords();
        driver.tap("85级剑客，全身紫装").back();
        driver.tap("攻击+320 暴击+5%").back();
        driver.tap("tv_me").tap("最近浏览");
        assertTrue(driver.screen(), driver.current() instanceof LatestBrowsActivity);
        String shown = driver.shownText();
        // The item viewed second is listed above the first, so the list is newest first.
        assertTrue(shown, shown.contains("85级剑客，全身紫装") && shown.indexOf("攻击+320 暴击+5%") < shown.indexOf("85级剑客，全身紫装"));
        driver.tap("85级剑客，全身紫装");
        assertTrue(driver.screen(), driver.current() instanceof EquipInfoActivity);
    }

    @Test
    public void ruleKeepsTwentyAndMovesAReviewedItemToTheTop() {
        LatestBrowseManager browsed = LatestBrowseManager.getInstance();
        browsed.clearRecords();
        // Adding 21 distinct items to a list capped at 20 drops the oldest one, T1.
        for (int i = 1; i <= 21; i++) {
            browsed.addEquipInfo(RuntimeEnvironment.getApplication(), equip("T" + i));
        }
        List<Equip> records = browsed.getCurrentEquipList();
        assertEquals(20, records.size());
        // After the loop the list runs from T21 down to T2.
        assertEquals("T21", records.get(0).game_ordersn);
        assertEquals("T2", records.get(19).game_ordersn);
        // Re-adding T5 moves it to the top without duplicating it: the size stays 20, and T2 is
        // still last because nothing new was added.
        browsed.addEquipInfo(RuntimeEnvironment.getApplication(), equip("T5"));
        records = browsed.getCurrentEquipList();
        assertEquals(20, records.size());
        assertEquals("T5", records.get(0).game_ordersn);
        assertEquals("T2", records.get(19).game_ordersn);
    }

    /**
     * Every record shares product and server, so only the order number tells them apart.
     */
    private static Equip equip(String gameOrdersn) {
        Equip equip = new Equip();
        equip.product = "tx2";
        equip.serverid = 101;
        equip.game_ordersn = gameOrdersn;
        return equip;
    }
}
