/*
 * Checks sharing while signed out. One item has no share button, another copies its link to the
 * clipboard, and sharing to the forum leads to the sign-in screen.
 */
package com.netease.cbg.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.urssdk.ui.activity.UrsLoginActivity;

import org.junit.Test;

public class ShareTest extends AppTestBase {

    @Test
    public void aShareableItemsLinkIsCopiedAndSharingToTheForumAsksToSignIn() throws Exception {
        AppDriver driver = startApp();
        driver.tap("88级术士，双修满技能");
        // The 88级术士 item's detail has no share button at all.
        assertFalse(driver.screen(), driver.screen().contains("btn_share"));
        driver.back().tap("85级剑客，全身紫装").tap("btn_share").tap("复制链接");
        assertTrue(driver.screen().contains("复制成功"));
        ClipboardManager clipboard = (ClipboardManager) driver.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is built from the item's server id, 101, and its order number.
        assertEquals("https://cbg.example/tx2/equip?serverid=101&ordersn=T21010001",
                String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        driver.tap("btn_share").tap("分享到论坛");
        // Forum sharing needs an account, so a signed-out user is sent to UrsLoginActivity.
        assertTrue(driver.screen(), driver.current() instanceof UrsLoginActivity);
    }
}
