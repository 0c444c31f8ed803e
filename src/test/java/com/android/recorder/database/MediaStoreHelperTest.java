/*
 * Verifies the screenshot save path against MediaStore. A new image is inserted with a relative
 * path and display name, written through ImageFile, then scanned by MediaStoreHelper.addImageFile
 * into a RecorderFile that is checked field by field and against the database. The test instance
 * registers on the default EventBus in setUp and unregisters in tearDown, counting RefreshEvents
 * to confirm the scan posts exactly one.
 */
package com.android.recorder.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.android.recorder.event.RefreshEvent;
import com.android.recorder.model.entity.RecorderFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;

import app.storage.ImageFile;
import app.storage.StorageManager2;
import app.storage.StoreTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaStoreHelperTest {
    private Application app;
    private int refreshes;

    @Subscribe
    public void onRefresh(RefreshEvent event) {
        refreshes++;
    }

    @Before
    public void setUp() throws Exception {
        app = StoreTestSupport.freshApp();
        // The folder name is set before reload so storage paths are built under it, and the
        // relative path below reuses the same name.
        StorageManager2.getInstance().setFolderName("DCIM/ScreenRecorder");
        StorageManager2.getInstance().reload();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void newScreenshotIsInsertedWrittenAndScannedIntoTheList() throws Exception {
        String path = StorageManager2.getInstance().getStoragePath() + "/Screenshot/20260101_120000.png";
        ContentValues values = new ContentValues();
        // RELATIVE_PATH and DISPLAY_NAME place the MediaStore entry at the same location as path,
        // so the row and the written file are the same image.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, StorageManager2.getInstance().getFolderName() + "/Screenshot");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "20260101_120000.png");

        assertNotNull(new ImageFile(path).insert(values));
        try (OutputStream out = new ImageFile(path).openOutputStream()) {
            // 123 zero bytes, so the scanned size can be checked exactly.
            out.write(new byte[123]);
        }
        RecorderFile scanned = MediaStoreHelper.getInstance().addImageFile(app, path);

        assertEquals(path, scanned.getPath());
        // The title is the display name without its .png extension.
        assertEquals("20260101_120000", scanned.getTitle());
        assertEquals(123, scanned.getSize());
        assertTrue(scanned.getLastModified() > 0);
        assertEquals(1, refreshes);
        RecorderFile listed = RecorderFileDao.getInstance().queryImages().get(0);
        assertEquals(path, listed.getPath());
        // The image comes back from the database marked as selected.
        assertTrue(listed.isSelected());
    }
}
