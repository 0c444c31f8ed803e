/*
 * Drives DownloadManager against a local stub resource server in three tests: a single zipped
 * frame that downloads and unpacks, a missing file that fails and leaves nothing, and a group
 * aimed at a port where nothing listens. The background executor is replaced by a list, so
 * downloads start only when runBackground drains it. runBackground then idles the main looper so
 * that listener calls posted there arrive before the assertions. The listener records only the
 * state integers, and the tests compare them with fixed expected values.
 */
package com.prisario.photoeditor.model.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.utils.ZipUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.resserver.ResourceServer;
import stubs.resserver.ResourceServerSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    private ResourceServer server;
    /**
     * Filled by startDownload and downloadGroup through the replaced executor, and emptied only by
     * runBackground.
     */
    private final List<Runnable> background = new ArrayList<>();
    /**
     * Every state passed to the listener, in call order. The key is ignored.
     */
    private final List<Integer> states = new ArrayList<>();
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onDownloadStateChanged(String key, int state) {
            states.add(state);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = ResourceServerSupport.setUp();
        BackgroundExecutor.setExecutor(background::add);
    }

    private void runBackground() {
        // Loops until the queue is empty, taking from the front, so tasks run in submission order
        // and any task queued by an earlier one also runs.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        // Idles the main looper only after all background work, so results posted to the main
        // thread reach the listener before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileStateGoesFromWaitingToDownloaded() {
        String url = server.getBaseUrl() + "frame_art_1.png";
        // The nanoTime suffix gives every run a fresh name, so a file left by an earlier run
        // cannot change the state read below.
        File file = new File(DownloadPaths.localDir, "state-" + System.nanoTime() + ".zip");
        assertEquals(0, DownloadManager.getState(url, file.getPath()));

        DownloadManager.startDownload(url, file.getPath(), true, listener);
        // The state is already 1 right after the call, before any queued task has run, so the
        // change happens synchronously inside startDownload.
        assertEquals(1, DownloadManager.getState(url, file.getPath()));
        runBackground();
        assertEquals(3, DownloadManager.getState(url, file.getPath()));
        // Exactly one listener call, with 0, while getState moved from 0 to 1 to 3.
        assertEquals(Arrays.asList(0), states);
        // The frame's zip unpacks into a folder of its files.
        File folder = new File(file.getPath().replace(".zip", ""));
        assertTrue(ZipUtils.isReady(file.getPath(), folder.getPath()));
        assertTrue(new File(folder, "frame_art_1.png").isFile());
    }

    @Test
    public void missingFileFailsAndLeavesNothing() {
        String url = server.getBaseUrl() + "stickers/Basic/none.png";
        File file = new File(DownloadPaths.localDir, "missing-" + System.nanoTime() + ".png");
        DownloadManager.startDownload(url, file.getPath(), false, listener);
        runBackground();
        // A failed download gives one listener call with 1, leaves no file and sets getState back
        // to 0, so a retry starts from scratch.
        assertEquals(Arrays.asList(1), states);
        assertFalse(file.exists());
        assertEquals(0, DownloadManager.getState(url, file.getPath()));
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        int port;
        // Binding to port 0 lets the system pick a free port. Closing it at once leaves nothing
        // listening, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String dir = DownloadPaths.localDir + "group-" + System.nanoTime();
        List<String> urls = Arrays.asList("http://127.0.0.1:" + port + "/a.png", "http://127.0.0.1:" + port + "/b.png");
        DownloadManager.downloadGroup("unreachable", urls, dir, listener);
        // The group reads 1 while queued. After the attempt fails the listener gets a single 2,
        // even for two URLs, and the group state is back to 0.
        assertEquals(1, DownloadManager.getGroupState("unreachable", dir, urls));
        runBackground();
        assertEquals(Arrays.asList(2), states);
        assertEquals(0, DownloadManager.getGroupState("unreachable", dir, urls));
    }
}
