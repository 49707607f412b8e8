/*
 * Checks two patch rules through a driven app. When the server announces a patch whose md5 does
 * not match, the patch is not kept, not applied and not reported. When the server marks a patch as
 * discarded, a download run deletes an existing patch file.
 */
package com.netease.cbg.kylin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.EquipInfoActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class PatchRulesTest extends AppTestBase {

    @Test
    public void mismatchedPatchIsNotAppliedAndDiscardedOneIsRemoved() throws Exception {
        AppDriver driver = appDriver();
        // This md5 cannot match the downloaded jar, so the check at start rejects the patch.
        driver.server.state.put("patch.md5", "00000000000000000000000000000000");
        driver.start();
        File patch = new File(driver.app.getFilesDir(), "kylin/patch.jar");
        assertFalse(patch.exists());
        assertNull(EquipInfoActivity.thunder);
        // patch.gray is only set on the server once a patch has been applied, so null shows
        // nothing was applied.
        assertNull(driver.server.state.get("patch.gray"));

        // A one-byte file is written where the downloaded patch would be kept, so the discard rule
        // has something to delete.
        Files.write(patch.toPath(), new byte[]{1});
        driver.server.state.put("patch.discard", true);
        PatchDownloadManager.getInstance().downLoad(driver.current());
        driver.waitFor(1);
        assertFalse(patch.exists());
    }
}
