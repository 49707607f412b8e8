/*
 * Opens Settings from Me and works through its rows in order: push switch, cache clearing, the
 * agreement page and feedback. It then reopens Settings from the second setting button. Turning
 * push off is checked both on screen and in the server's per-device state. Feedback is checked to
 * send nothing while its text is empty.
 */
package com.netease.cbg.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.FeedbackActivity;
import com.netease.cbg.activities.SettingActivity;
import com.netease.cbg.activities.WebActivity;
import com.netease.cbg.util.CbgAppUtil;

import org.junit.Test;

import java.util.List;

/** Settings: push switch, caches, agreement; feedback, whose empty text is refused. */
public class MsgSettingsTest extends AppTestBase {

    @Test
    public void pushSwitchCachesAgreementAndFeedback() throws Exception {
        AppDriver driver = startApp().tap("我的").tap("btn_setting");
        assertTrue(driver.current() instanceof SettingActivity);
        assertTrue(driver.shownText().contains("已打开"));
        driver.tap("item_push_msg");
        assertTrue(driver.shownText().contains("已关闭"));
        // The closed flag is stored under a key ending in the phone serial; Boolean.TRUE is
        // compared, so a missing key fails.
        assertEquals(Boolean.TRUE, driver.server.state.get("msg.push.closed." + CbgAppUtil.getPhoneSerial(driver.app)));
        driver.tap("item_clear_cache");
        assertTrue(driver.screen().contains("清除成功"));

        driver.tap("item_protocol");
        assertTrue(driver.current() instanceof WebActivity);
        assertEquals("https://cbg.example/tx2/license.html", driver.current().getIntent().getStringExtra("key_param_url"));
        driver.back().tap("item_feedback");
        assertTrue(driver.current() instanceof FeedbackActivity);
        driver.tap("action_submit");
        assertTrue(driver.screen().contains("内容不能为空"));
        // No request to the suggest path proves the empty text was refused before any call went
        // out.
        assertFalse(driver.server.requests.contains("/cgi/suggest"));
        // waitFor(1) lets the submit reach the server and the feedback screen close before the
        // checks.
        driver.type("text1", "希望增加夜间模式").tap("action_submit").waitFor(1);
        // The server keeps suggestions as a list, so one submit gives exactly one entry.
        assertEquals(List.of("希望增加夜间模式"), driver.server.state.get("msg.suggestions"));
        assertTrue(driver.current() instanceof SettingActivity);

        // the setting button of the toolbar that a scrolled Me page shows opens Settings too
        driver.back().find("scroll_view").scrollTo(0, 1000);
        driver.tap("btn_setting_2");
        assertTrue(driver.current() instanceof SettingActivity);
    }
}
