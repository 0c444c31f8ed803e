/*
 * Checks the scan that fills RecordingRegistry from the phone's video provider. Rows are inserted
 * with addVideo, the scan is started through applyCallback, and the main looper is idled so the
 * posted results reach the registry and the listener. The registry is a singleton, so tearDown
 * resets it and the next test starts a new scan. The assertions cover which rows are kept, in what
 * order, and how they fall into folder groups.
 */
package com.android.recorder.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.recorder.capture.RecordingRegistry;
import com.android.recorder.media.MediaGroup;
import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoScannerTest {

    /** A video in the phone's media provider, as its scanner enters one. */
    public static void addVideo(String path, String bucket, long modifiedSeconds) {
        // Fills the columns the scanner reads. BUCKET_ID is the hashCode of the bucket name, so
        // rows with the same bucket name get the same id. DATE_TAKEN is 0 for every row, so it
        // cannot tell rows apart, and only the added and modified seconds differ.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.SIZE, 1000);
        values.put(MediaStore.Video.Media.DURATION, 5000L);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.BUCKET_ID, bucket.hashCode());
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Video.Media.DATE_TAKEN, 0L);
        values.put(MediaStore.Video.Media.DATE_ADDED, modifiedSeconds);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, modifiedSeconds);
        values.put(MediaStore.Video.Media.WIDTH, 720);
        values.put(MediaStore.Video.Media.HEIGHT, 1280);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Before
    public void setUp() {
        AppContext.getInstance().init((Application) RuntimeEnvironment.getApplication());
        // Background scan work runs inline; only what the scan posts to the main thread still
        // waits for the looper.
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Clears the singleton's scanned state so a later test scans from scratch.
        RecordingRegistry.getInstance().reset();
    }

    @Test
    public void scanFindsVideosOnStorageGroupedByFolderAndDay() {
        // noon of 2026-01-01 and 2026-01-02 (UTC), in seconds
        addVideo("/storage/emulated/0/DCIM/ScreenRecorder/old.mp4", "ScreenRecorder", 1767268800L);
        addVideo("/storage/emulated/0/Movies/new.mp4", "Movies", 1767355200L);
        // day.mp4 is 3600 s after old.mp4, and new.mp4 is 86400 s after it, so day.mp4 and old.mp4
        // share a day in the same folder.
        addVideo("/storage/emulated/0/DCIM/ScreenRecorder/day.mp4", "ScreenRecorder", 1767272400L);
        // the app's own temp cut and a hidden folder are left out
        addVideo("/storage/emulated/0/Android/data/tool.video.screen.recorder/cache/Trim/t.mp4", "Trim", 1767312000L);
        addVideo("/storage/emulated/0/DCIM/.thumbs/h.mp4", ".thumbs", 1767312000L);
        final int[] started = new int[1];

        RecordingRegistry.getInstance().applyCallback(new VideoScanner.ScanListener() {
            @Override
            public void onStart() {
                started[0]++;
            }

            @Override
            public void onTick() {
            }

            @Override
            public void onRefresh() {
            }
        });
        // Delivers onStart and the scan results that were posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RecordingRegistry.getInstance().isInitialized());
        assertEquals(1, started[0]);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < RecordingRegistry.getInstance().getFileList().size(); i++) {
            String path = RecordingRegistry.getInstance().getFileList().get(i).getPath();
            names.add(path.substring(path.lastIndexOf('/') + 1));
        }
        // newest first
        assertEquals("[new.mp4, day.mp4, old.mp4]", names.toString());
        List<MediaGroup> folders = RecordingRegistry.getInstance().getRecordings();
        assertEquals(2, folders.size());
        // Movies comes before ScreenRecorder, and ScreenRecorder holds both old.mp4 and day.mp4.
        assertEquals("Movies", folders.get(0).getTitle());
        assertEquals("ScreenRecorder", folders.get(1).getTitle());
        assertEquals(2, folders.get(1).getMedia().size());
        assertEquals(2, RecordingRegistry.getInstance().getFileNames().size());
    }
}
