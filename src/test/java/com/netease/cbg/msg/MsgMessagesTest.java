/*
 * Signs in, opens the message list from the buyer screen's menu, reads one message and opens its
 * item, then deletes that message. It finally checks the list and the unread count on Me. The
 * request asserted on the driver's server shows that the detail screen loads from the server.
 */
package com.netease.cbg.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.MessageDetailActivity;
import com.netease.cbg.activities.MessageListActivity;
import com.netease.cbg.login.LoginSteps;

import org.junit.Test;

/** Messages: Home's menu → list → detail and its item → delete. */
public class MsgMessagesTest extends AppTestBase {

    @Test
    public void readOpenItemAndDeleteAMessage() throws Exception {
        AppDriver driver = LoginSteps.signIn(startApp(), "alice@163.com", "secret1").tap("tv_buyer").tap("iv_menu");
        assertTrue(driver.current() instanceof MessageListActivity);
        assertTrue(driver.shownText().contains("欢迎使用藏宝阁"));
        driver.tap("您关注的商品降价了");
        assertTrue(driver.current() instanceof MessageDetailActivity);
        // The server's requests list holds the paths it received, and contains needs this exact
        // path with its query.
        assertTrue(driver.server.requests.contains("/cbg-center/user_info.py?msg_detail"));
        driver.tap("equip_name");
        assertTrue(driver.current() instanceof EquipInfoActivity);
        assertTrue(driver.shownText().contains("85级剑客，全身紫装"));
        // back() returns from the item to the detail screen, where the delete action and its
        // confirmation are.
        driver.back().tap("action_delete").tap("确定");
        assertTrue(driver.current() instanceof MessageListActivity);
        assertFalse(driver.shownText().contains("您关注的商品降价了"));
        assertTrue(driver.shownText().contains("出售提醒"));
        // two messages left, both unread: Me's badge
        driver.back().tap("tv_me");
        // find returns a plain View, hence the cast; the badge is read only after returning to Me,
        // so it reflects the list after the delete.
        assertEquals("2", ((android.widget.TextView) driver.find("tv_message_num")).getText().toString());
    }
}
