package com.netease.cbg.browse;

import static com.netease.cbg.browse.Listings.ids;
import static com.netease.cbg.browse.Listings.listed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.FairshowActivity;
import com.netease.cbg.R;
import com.netease.cbg.activities.AreaSelectActivity;
import com.netease.cbg.activities.EquipKindActivity;
import com.netease.cbg.activities.EquipListActivity;
import com.netease.cbg.activities.EquipListFilterActivity;
import com.netease.cbg.activities.ProductMainActivity;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbgbase.staticfiles.StaticFileManager;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Kinds, fair show and the chosen server, on the home the config names when is_new_mainhome is
 * off (ProductHomeFragment), with the first filter screen (is_equip_filter_v2 off) and the
 * server's search words (online_keywords on).
 */
public class BrowseKindsTest extends AppTestBase {

    @Test
    public void kindsFairShowAndTheChosenServer() throws Exception {
        StaticFileManager.getInstance().init();
        File config = StaticFileManager.getInstance().getStaticFile("tx2/config/config.json");
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        Files.write(config.toPath(), text.replace("\"is_new_mainhome\": true", "\"is_new_mainhome\": false")
                .replace("\"is_equip_filter_v2\": true", "\"is_equip_filter_v2\": false")
                .replace("\"online_keywords\": false", "\"online_keywords\": true").getBytes(StandardCharsets.UTF_8));
        AppDriver driver = startApp();

        // fair show: the role kinds that have one, all of them: the swordsman still in his fair show
        driver.tap("layout_fair_show");
        assertTrue(driver.current() instanceof FairshowActivity);
        driver.tap("角色").tap("全部");
        assertEquals(List.of("1003"), ids(driver.current()));
        // titled by the kind whose 全部 row it is, in its fair show
        assertEquals("公示期-角色", String.valueOf(driver.current().getTitle()));
        driver.back().back().back();

        // a kind and its sub-kind list the listings past their fair show, of every server
        driver.tap("角色");
        assertTrue(driver.current() instanceof EquipKindActivity);
        driver.tap("近战角色");
        assertTrue(driver.current() instanceof EquipListActivity);
        assertEquals("近战角色", String.valueOf(driver.current().getTitle()));
        assertEquals(List.of("1001", "1002"), ids(driver.current()));
        driver.tap("txt_filter_button");
        assertTrue(driver.current() instanceof EquipListFilterActivity);
        driver.type("edit_min", "1000").tap("btn_submit");
        assertEquals(List.of("1001"), ids(driver.current()));

        // the toolbar's server: kept in the session, and the list asks again for that server only
        driver.tap("action_server");
        assertTrue(driver.current() instanceof AreaSelectActivity);
        driver.tap("华南大区").tap("南岭");
        assertEquals(201, ProductFactory.getCurrent().Session.getServerId());
        assertEquals(0, listed(driver.current()).size());
        assertTrue(driver.shownText(), driver.shownText().contains(driver.current().getString(R.string.not_result)));

        // Home shows the kept server, and a kind listed from there carries it
        driver.back().back().back();
        assertTrue(driver.current() instanceof ProductMainActivity);
        assertTrue(driver.shownText(), driver.shownText().contains("[txt_select_server] 南岭"));
        driver.tap("角色").tap("近战角色");
        assertEquals(List.of("1002"), ids(driver.current()));

        // online search words: the server's names that contain the typed text, then its matches
        driver.back().back().tap("txt_main_search_box").type("edittext_search", "灵").tap("灵狐");
        assertEquals(List.of("1016"), ids(driver.current()));
        assertTrue(driver.server.requests.contains("/cbg-center/query.py?get_hotwords"));
        assertTrue(driver.server.requests.contains("/cbg-center/query.py?keyword_query"));
    }
}
