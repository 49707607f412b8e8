/*
 * Checks the game centre three ways: by driving the started app from Me's row to the game list and
 * one game's details, by calling the data manager directly with the refresh address and polling
 * its receiver, and by resampling a generated image. Only the first test starts the app; the other
 * two work on the application and the image helper alone.
 */
package com.netease.cbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.netease.cbg.util.CbgGameCenterUpdateChecker;
import com.netease.ps.gamecenter.DataStructure;
import com.netease.ps.gamecenter.GameCenterActivity;
import com.netease.ps.gamecenter.GameCenterDataManager;
import com.netease.ps.gamecenter.GameDetailsActivity;
import com.netease.ps.widget.ImageProcessor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The game centre: Me's row to the bundled games and a game's details; a failed refresh. */
public class GameCenterTest extends AppTestBase {

    @Test
    public void gameCentreShowsTheBundledGamesAndOpensOne() throws Exception {
        // Starting the app runs the update check whose flag is read just below.
        AppDriver driver = startApp();
        // the start's update check found the bundled list unvisited
        assertTrue(CbgGameCenterUpdateChecker.mHasUpdate);
        // The wait gives the game centre time to load its list before its text is read.
        driver.tap("tv_me").tap("item_game_center").waitFor(2);
        assertTrue(driver.current() instanceof GameCenterActivity);
        String shown = driver.shownText();
        assertTrue(shown, shown.contains("山海行") && shown.contains("云端农场"));
        driver.tap("云端农场");
        assertTrue(driver.current() instanceof GameDetailsActivity);
        shown = driver.shownText();
        assertTrue(shown, shown.contains("种下作物") && shown.contains("下载"));
    }

    @Test
    public void aFailedRefreshKeepsTheBundledList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<DataStructure.GameCenterInfo> cached = new ArrayList<>();
        final List<DataStructure.GameCenterInfo> fetched = new ArrayList<>();
        // the refresh address the start uses (a string resource): no setting points it at the stand-in
        GameCenterDataManager.getGameCenterJson(app.getString(R.string.ntes_ps_gamecenter__update_json_url), app,
                new GameCenterDataManager.GameCenterDataReceiver() {
                    @Override
                    public void onReceiveCached(DataStructure.GameCenterInfo info) {
                        cached.add(info);
                    }

                    @Override
                    public void onReceiveFetched(DataStructure.GameCenterInfo info) {
                        fetched.add(info);
                    }
                });
        // Polls at most 200 times with 50 ms sleeps, about ten seconds, idling the main looper
        // each time so that callbacks posted there run. The loop ends as soon as either receiver
        // method has reported.
        for (int i = 0; i < 200 && cached.isEmpty() && fetched.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The fetch cannot succeed, so only the cached path reports, and it reports once.
        assertTrue(fetched.isEmpty());
        assertEquals(1, cached.size());
        assertEquals(2, cached.get(0).apps.size());
        assertEquals("山海行", cached.get(0).apps.get(0).name);
        assertFalse(cached.get(0).apps.get(1).isLandscape);
    }

    @Test
    public void anImageWiderThanTheLimitIsScaledDown() {
        // an image the loader fetched, over the width limit only: it keeps its ratio within both
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 800 by 300 is over the 400 width limit but under the 400 height limit. Scaling by
        // 400/800 = 0.5 gives 400 by 150, which is what the asserts check.
        Bitmap.createBitmap(800, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap shown = ImageProcessor.bitmapResample(png.toByteArray(), 400, 400);
        assertEquals(400, shown.getWidth());
        assertEquals(150, shown.getHeight());
    }
}
