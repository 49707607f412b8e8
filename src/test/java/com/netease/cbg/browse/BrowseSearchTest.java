package com.netease.cbg.browse;

import static com.netease.cbg.browse.Listings.ids;
import static com.netease.cbg.browse.Listings.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.ConditionActivity;
import com.netease.cbg.activities.EquipListActivity;
import com.netease.cbg.activities.SearchActivity;
import com.netease.cbg.activities.SearchEquipListActivity;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.models.OverAllSearchKind;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Keyword search from Home's search box, and the search tab's overall search. */
public class BrowseSearchTest extends AppTestBase {

    @Test
    public void keywordAndOverallSearchListTheirMatches() throws Exception {
        AppDriver driver = startApp().tap("txt_main_search_box");
        Activity search = driver.current();
        assertTrue(search instanceof SearchActivity);
        // an empty keyword does not search
        assertSame(search, driver.key("edittext_search").current());

        driver.type("edittext_search", "剑").tap("剑客");
        assertTrue(driver.current() instanceof SearchEquipListActivity);
        // 剑客's equip type: both swordsmen (one still in its fair show), not the monk of the same kind
        assertEquals(List.of("剑客", "剑客"), names(driver.current()));
        assertTrue(ProductFactory.getCurrent().mHistorySearchWords.value().contains("剑客"));

        driver.back().tap("tv_search").tap("角色");
        assertTrue(driver.current() instanceof ConditionActivity);
        driver.tap("职业").tap("近战角色").tap("btn_confirm").type("et_low", "500")
                .tap("服务器").tap("华东大区").tap("东海之滨").back().back().tap("查看结果");
        assertTrue(driver.current() instanceof EquipListActivity);
        // kind 11, at least 500 yuan, on 东海之滨: only the 85-level swordsman
        assertEquals(List.of("1001"), ids(driver.current()));
        assertTrue(driver.server.requests.contains("/cbg-center/query.py?overall_search_role"));
        assertFalse(driver.server.requests.contains("/cbg-center/query.py?keyword_query"));
    }

    @Test
    public void anOverallSearchKindKeepsItsConditionsThroughAParcel() throws Exception {
        // the overall search hands its kind to ConditionActivity parcelled in the intent: a condition
        // with an identifier and no keyword is still found by its identifier there
        OverAllSearchKind kind = OverAllSearchKind.parse(new JSONObject("{\"name\": \"角色\", \"kindid\": \"1\", \"conditions\": "
                + "[{\"name\": \"等级\", \"type\": \"condition_type_select_list\", \"identifier\": \"level\"}]}"));
        Parcel parcel = Parcel.obtain();
        kind.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        OverAllSearchKind passed = OverAllSearchKind.CREATOR.createFromParcel(parcel);
        assertSame(passed.getConditions().get(0), passed.getConditionByIdentifier("level"));
    }
}
