/*
 * Drives the Me tab's help rows and checks the URL each hands to WebActivity. It then starts
 * DebugActivity directly, enters a new test server address, and checks that the address is saved
 * in DefaultSetting and shown again. One AppDriver carries every step, so each back() must land on
 * the screen that the next tap expects.
 */
package com.netease.cbg.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.DebugActivity;
import com.netease.cbg.activities.TestSeverActivity;
import com.netease.cbg.activities.WebActivity;
import com.netease.cbg.setting.DefaultSetting;

import org.junit.Test;

/** Me's help rows; the debug tools, hidden in a release build. */
public class MsgHelpAndDebugTest extends AppTestBase {

    @Test
    public void helpRowsOpenTheirPagesAndDebugToolsSetTheTestServer() throws Exception {
        AppDriver driver = startApp().tap("我的").tap("item_help_center");
        assertTrue(driver.current() instanceof WebActivity);
        // The URL is read from the current activity's "key_param_url" extra, so this checks the
        // address the app asked for, not what the page loaded.
        assertEquals("https://cbg.example/tx2/help/index.html", driver.current().getIntent().getStringExtra("key_param_url"));
        driver.back().tap("item_spirit");
        assertEquals("https://cbg.example/sprite/index.html?tx2", driver.current().getIntent().getStringExtra("key_param_url"));

        driver.back();
        // find returns null because the row is absent from Me in this build, which is why the next
        // line starts the activity itself.
        assertNull(driver.find("item_debug_tools"));
        // no way in from the release build's screens: the test opens it
        driver.app.startActivity(new Intent(driver.app, DebugActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        driver.waitFor(0.5).tap("item_test_server_center_new");
        assertTrue(driver.current() instanceof TestSeverActivity);
        // Appending a path to the driver server's own URL gives an address unlike any default, so
        // the equality below proves the typed value was stored.
        String other = driver.server.url() + "/other";
        // The confirm button and then the dialog's 确定 both have to be tapped before the setting is
        // read.
        driver.type("edit_text_input", other).tap("btn_confirm").tap("确定");
        assertEquals(other, DefaultSetting.getInstance().mString_TestServerUrl.value());
        assertTrue(driver.current() instanceof DebugActivity);
        assertTrue(driver.shownText().contains(other));
    }
}
