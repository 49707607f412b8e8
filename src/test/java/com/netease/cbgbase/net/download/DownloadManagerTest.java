/*
 * Downloads a file from a mock server through the DownloadManager instance and checks the written
 * file, the states reported to a listener and the file-exists check. Each test queues one reply
 * first. Then download() builds the DownloadFile for a fixed target path and registers a listener
 * that appends every reported state to states, and the assertions compare that list in order.
 */
package com.netease.cbgbase.net.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.cbgbase.CbgBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private MockWebServer server;
    private File file;
    /**
     * Filled by the listener; it starts empty in each test because JUnit creates a new instance
     * for every test method.
     */
    private final List<DownloadState> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CbgBase.init(app);
        server = new MockWebServer();
        server.start();
        // The target lies in a download subfolder of the app's files directory; the test never
        // creates that folder itself.
        file = new File(app.getFilesDir(), "download/static.json");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private DownloadFile download() {
        DownloadFile downloadFile = DownloadFile.createByPath(file.getAbsolutePath(), server.url("/static.json").toString());
        DownloadManager.getInstance().addDownloadStateListener(downloadFile, new DownloadManager.OnDownloadStateChangeListener() {
            @Override
            public void onDownloadStateChange(DownloadFile df) {
                states.add(df.downloadState);
            }
        });
        return downloadFile;
    }

    @Test
    public void downloadWritesTheFileAndReportsItsStates() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"version\": 2}"));
        DownloadFile downloadFile = download();

        // syncDownloadFile returns only once the download has ended, so the file and the states
        // list can be checked right after it.
        assertTrue(DownloadManager.getInstance().syncDownloadFile(downloadFile));
        assertEquals("{\"version\": 2}", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(Arrays.asList(DownloadState.DOWNLOADING, DownloadState.SUCCESS), states);
        assertTrue(DownloadManager.getInstance().checkDownLoadFileExist(downloadFile));
    }

    @Test
    public void failedDownloadReportsError() {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        DownloadFile downloadFile = download();

        assertFalse(DownloadManager.getInstance().syncDownloadFile(downloadFile));
        // A 404 reply reports ERROR alone, with no DOWNLOADING before it, and leaves no file
        // behind.
        assertEquals(Collections.singletonList(DownloadState.ERROR), states);
        assertFalse(DownloadManager.getInstance().checkDownLoadFileExist(downloadFile));
    }
}
