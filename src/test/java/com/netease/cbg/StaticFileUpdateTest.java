package com.netease.cbg;

import static org.junit.Assert.assertTrue;

import com.netease.cbg.activities.SearchActivity;

import org.junit.Test;

/** The static-file update: a product file the server publishes reaches the app's pages. */
public class StaticFileUpdateTest extends AppTestBase {

    @Test
    public void publishedConfigIsAppliedAndItsNewHotWordShown() throws Exception {
        AppDriver driver = appDriver();
        driver.server.state.put("static.published", "1");
        // the main screen applies a finished download when it shows again
        driver.start().tap("txt_main_search_box").back().tap("txt_main_search_box");
        assertTrue(driver.current() instanceof SearchActivity);
        assertTrue(driver.server.requests.toString(),
                driver.server.requests.contains("/static/android/tx2-2.2.1/updatable/tx2/config/config.json"));
        String shown = driver.shownText();
        assertTrue(shown, shown.contains("玄铁矿石") && shown.contains("碧落长弓"));
    }
}
