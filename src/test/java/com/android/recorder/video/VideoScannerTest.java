package com.android.recorder.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoScannerTest {

    /** The media provider's video table, with rows in VideoScanner.PROJECTION order. */
    public static class VideoProvider extends ContentProvider {
        public static final List<Object[]> rows = new ArrayList<>();

        public static void add(int id, String path, String bucket, long modifiedSeconds) {
            rows.add(new Object[]{id, path, "1000", 5000L, "video/mp4", path.substring(path.lastIndexOf('/') + 1),
                    bucket.hashCode(), bucket, 0L, modifiedSeconds, modifiedSeconds, 720, 1280});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        AppContext.getInstance().init((Application) RuntimeEnvironment.getApplication());
        BackgroundExecutor.setExecutor(Runnable::run);
        VideoProvider.rows.clear();
        Robolectric.setupContentProvider(VideoProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        RecordingRegistry.getInstance().reset();
    }

    @Test
    public void scanFindsVideosOnStorageGroupedByFolderAndDay() {
        // noon of 2026-01-01 and 2026-01-02 (UTC), in seconds
        VideoProvider.add(1, "/storage/emulated/0/DCIM/ScreenRecorder/old.mp4", "ScreenRecorder", 1767268800L);
        VideoProvider.add(2, "/storage/emulated/0/Movies/new.mp4", "Movies", 1767355200L);
        VideoProvider.add(3, "/storage/emulated/0/DCIM/ScreenRecorder/day.mp4", "ScreenRecorder", 1767272400L);
        // the app's own temp cut and a hidden folder are left out
        VideoProvider.add(4, "/storage/emulated/0/Android/data/tool.video.screen.recorder/cache/Trim/t.mp4", "Trim", 1767312000L);
        VideoProvider.add(5, "/storage/emulated/0/DCIM/.thumbs/h.mp4", ".thumbs", 1767312000L);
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
        assertEquals("Movies", folders.get(0).getTitle());
        assertEquals("ScreenRecorder", folders.get(1).getTitle());
        assertEquals(2, folders.get(1).getMedia().size());
        assertEquals(2, RecordingRegistry.getInstance().getFileNames().size());
    }
}
