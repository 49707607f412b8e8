/*
 * Checks that patches are applied at start. The patch bundled in the app's assets sets thunders on
 * SettingActivity and AboutActivity. The patch the server announced is downloaded to
 * files/kylin/patch.jar and patches EquipInfoActivity, and its application is reported back to the
 * server.
 */
package com.netease.cbg.kylin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.AboutActivity;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.SettingActivity;

import org.junit.Test;

import java.io.File;

public class PatchTest extends AppTestBase {

    @Test
    public void bundledAndDownloadedPatchesApplyAtStart() throws Exception {
        AppDriver driver = startApp();
        // assets/internal.jar, loaded by CbgApp
        assertTrue(SettingActivity.thunder instanceof ProxyThunder);
        assertTrue(AboutActivity.thunder instanceof ProxyThunder);
        // the kylin.fix patch that the server announced, downloaded by ProductMainActivity
        assertTrue(new File(driver.app.getFilesDir(), "kylin/patch.jar").isFile());
        assertTrue(EquipInfoActivity.thunder instanceof ProxyThunder);
        // The server records "1" under patch.gray once the app reports the downloaded patch as
        // applied.
        assertEquals("1", driver.server.state.get("patch.gray"));
    }
}
