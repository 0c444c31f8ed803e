/*
 * Drives the shop details screen for the first sticker group in the local resource server's
 * config, holding background tasks in a list so the test decides when the download runs. It checks
 * the button's states through a download, that repeated requests for the same group queue only one
 * task, and the progress and state events a listener receives. It also checks the stored files and
 * that a finished group is sent back as the result. Without a network, nothing is queued and a
 * message is shown.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.online.OnlineConfig;
import app.lib.editor.R;
import stubs.resserver.ResourceServerSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopDetailsActivityTest {

    private ResourceBean.GroupBean group;
    /**
     * Tasks handed to BackgroundExecutor are collected here rather than run, until a test runs
     * them by hand.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ResourceServerSupport.setUp();
        OnlineConfig.loadResourceConfig();
        shadowOf(Looper.getMainLooper()).idle();
        group = OnlineConfig.getResourceConfig().getStickers().get(0);
        // Removes files left from an earlier run, so the group starts undownloaded and the button
        // starts in state 0.
        deleteAll(new File(DownloadManager.rootPath + "/Sticker/" + group.getGroup_name()));
        BackgroundExecutor.setExecutor(background::add);
    }

    private Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class);
        intent.putExtra("key_resource_type", 1);
        // Resource type 1, with the group itself: the same group whose files the test checks
        // later.
        intent.putExtra("key_group_bean", group);
        return Robolectric.buildActivity(ShopDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsTheGroupOnceWithProgressThenUsesIt() {
        Activity activity = open();
        ButtonProgressView button = activity.findViewById(R.id.button_progress_view);
        assertEquals(0, button.getState());
        List<String> events = new ArrayList<>();
        DownloadManager.addListener(group.getGroup_name(), new DownloadListener() {
            @Override
            public void onDownloadProgress(String key, long loaded, long total) {
                events.add(loaded + "/" + total);
            }

            @Override
            public void onDownloadStateChanged(String key, int state) {
                events.add("state " + state);
            }
        });

        button.performClick();
        // State 1 while the download is queued or running.
        assertEquals(1, button.getState());
        // A second tap, or another screen asking for the same group, starts no second download.
        button.performClick();
        DownloadManager.downloadGroup(group.getGroup_name(), new ArrayList<String>(), "unused", null);
        // Only one task is queued, even after the second tap and the direct downloadGroup call for
        // the same group name.
        assertEquals(1, background.size());

        // Runs the download on the test thread, then drains the looper so events posted to the
        // main thread reach the listener.
        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        int items = group.getDataList().size();
        // One progress event per item, then one state event. With 3 items, index 2 holds "3/3" and
        // index 3 holds "state 0".
        assertEquals(items + 1, events.size());
        assertEquals(items + "/" + items, events.get(items - 1));
        assertEquals("state 0", events.get(items));
        // State 2 once downloaded; the next tap uses the group instead of downloading again.
        assertEquals(2, button.getState());
        String first = group.getDataList().get(0).getUrl();
        // Files are stored under rootPath/Sticker/<group name>, each named by getFileName of its
        // item's url.
        assertTrue(new File(DownloadManager.rootPath + "/Sticker/" + group.getGroup_name(),
                DownloadManager.getFileName(first)).exists());

        button.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(group.getGroup_name(), shadowOf(activity).getResultIntent().getStringExtra("key_use_group"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheTapShowsItsMessage() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap is refused before anything is queued.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity activity = open();
        ButtonProgressView button = activity.findViewById(R.id.button_progress_view);

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, button.getState());
        assertTrue(background.isEmpty());
    }

    /**
     * Deletes a file or a folder tree, depth first. listFiles gives null for a plain file or a
     * missing path, and the false result of delete on a missing path is ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
