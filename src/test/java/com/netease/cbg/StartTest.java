/*
 * Two start-up checks. The first is that a launch reaches the home screen showing server listings
 * after making the ping and ad-config requests. The second is that StaticFileManager.init copies
 * the bundled static files only when the stored copy flag differs from the current one.
 */
package com.netease.cbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.cbg.activities.ProductMainActivity;
import com.netease.cbgbase.staticfiles.StaticFileManager;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.StaticVersionStore;

public class StartTest extends AppTestBase {

    @Test
    public void startReachesHomeWithListingsFromTheServer() throws Exception {
        AppDriver driver = startApp();
        assertTrue(driver.current() instanceof ProductMainActivity);
        String shown = driver.shownText();
        // a listing of the stand-in's data file, and the kinds of app_kind_data.json
        assertTrue(shown, shown.contains("85级剑客，全身紫装"));
        assertTrue(shown, shown.contains("召唤兽"));
        // On failure the message lists every request the server saw.
        assertTrue(driver.server.requests.toString(), driver.server.requests.contains("/cbg-center/login.py?ping"));
        assertTrue(driver.server.requests.contains("/cgi/ad/app_config"));
    }

    @Test
    public void staticFilesAreCopiedOncePerVersion() throws Exception {
        assertTrue(StaticFileManager.getInstance().init());
        File config = StaticFileManager.getInstance().getStaticFile("global_manual_center.json");
        assertTrue(config.isFile());
        // Overwrites the copied file so a later copy would show.
        Files.write(config.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        // The flag is unchanged, so this init copies nothing and the edited content survives.
        assertTrue(StaticFileManager.getInstance().init());
        assertEquals("changed", new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        // another version's flag: the bundled files are copied again
        StaticVersionStore.getInstance().copyFlag.setValue("0_other");
        assertTrue(StaticFileManager.getInstance().init());
        // The bundled content is back, so the edit was overwritten.
        assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("is_test_server"));
    }
}
