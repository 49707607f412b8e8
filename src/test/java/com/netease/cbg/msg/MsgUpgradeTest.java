/*
 * Starts the app with a release published in the server state and dismisses the ordinary upgrade
 * dialog. It then raises the server's minimum version code, so the dialog from Settings becomes
 * forced. Confirming the forced dialog runs the download. The notification with id 9999 then holds
 * the install intent.
 */
package com.netease.cbg.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Upgrade: the dialog at start and from Settings, then a forced upgrade that cannot be dismissed,
 * its download with progress and the install intent.
 */
public class MsgUpgradeTest extends AppTestBase {

    @Test
    public void upgradeDialogForcedUpgradeDownloadAndInstall() throws Exception {
        AppDriver driver = appDriver();
        // Put into the state before start() so the startup check already finds a release.
        driver.server.state.put("msg.upgrade.published", "1");
        shadowOf(driver.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.start();
        // The message argument prints the whole shown text when the version is missing.
        assertTrue(driver.shownText(), driver.shownText().contains("2.2.2"));
        driver.tap("btn_cancel");
        // ShadowDialog.getLatestDialog returns the most recently created dialog, here the one just
        // cancelled.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // the server now marks the release forced
        driver.server.state.put("msg.upgrade.min_version_code", "99999");
        driver.tap("我的").tap("btn_setting").tap("item_version_info");
        // No cancel button is shown once the minimum version code is above the running app's.
        assertNull(driver.find("btn_cancel"));
        driver.back();
        // The forced dialog is still showing after back(), so back cannot dismiss it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // waitFor(2) gives the download time to finish; the progress and completion text are then
        // read together.
        driver.tap("btn_confirm").waitFor(2);
        String shown = driver.shownText();
        assertTrue(shown, shown.contains("100%") && shown.contains("下载完成"));
        NotificationManager manager = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent install = shadowOf(shadowOf(manager).getNotification(9999).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://com.netease.cbg.fileprovider/"));
    }
}
