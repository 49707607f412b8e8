package com.netease.cbg.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.network.CbgHttpRequest;
import com.netease.cbgbase.upgrade.NewVersionChecker;
import com.netease.cbgbase.utils.StringUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Upgrade from Settings: the dialog, then a forced upgrade that cannot be dismissed, its download
 * with progress and the install intent (issue 13, job 5).
 */
public class MsgUpgradeTest extends AppTestBase {

    @Test
    public void upgradeDialogForcedUpgradeDownloadAndInstall() throws Exception {
        AppDriver driver = startApp().tap("我的").tap("btn_setting");
        // check_android_update_url2 has no test-server setting: the checker is given the stand-in's URL
        NewVersionChecker.getInstance().setUpgradeUrl(StringUtil.appendUrlParams(
                driver.server.url() + "/cgi/android/upgrade.json", CbgHttpRequest.COMM_URL_PARAMS));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(driver.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        driver.tap("item_version_info");
        assertTrue(driver.shownText().contains("2.2.2"));
        driver.tap("btn_cancel");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // the server now marks the release forced
        driver.server.state.put("msg.upgrade.min_version_code", "99999");
        driver.tap("item_version_info");
        assertNull(driver.find("btn_cancel"));
        driver.back();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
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
