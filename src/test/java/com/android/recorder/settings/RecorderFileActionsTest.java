/*
 * Drives the rename and delete actions of RecorderFileActions against three stores at once: the
 * file on disk, the media store row and the RecorderFileDao list. Each test builds its recording
 * with recording(), calls the action, then reads every store back, using displayName to look up
 * the media store by path. Background work runs inline on the test thread, so results are in place
 * when the action returns. Delete also needs the main looper idled before its toast and completion
 * are seen. The listener counts completions, so a refused rename shows up as zero.
 */
package com.android.recorder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.model.entity.RecorderFile;
import com.lb.library.thread.BackgroundExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import app.storage.StorageManager2;
import app.storage.StoreTestSupport;
import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecorderFileActionsTest {
    private Application app;
    private File root;
    /**
     * One-slot counter that the listener bumps on each onComplete. The tests expect 1 after a
     * success and 0 after a refusal.
     */
    private final int[] completed = new int[1];
    private final RecorderFileActions.CompleteListener listener = new RecorderFileActions.CompleteListener() {
        @Override
        public void onComplete() {
            completed[0]++;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = StoreTestSupport.freshApp();
        // Runs every background task at once on the calling thread, so no test has to wait for
        // rename or delete to finish.
        BackgroundExecutor.setExecutor(Runnable::run);
        root = app.getExternalFilesDir(null);
        // Reloaded after freshApp so the storage manager is rebuilt for this test's app rather
        // than an earlier one.
        StorageManager2.getInstance().reload();
    }

    /** A recording on storage, known to the media store and to the app's list. */
    private RecorderFile recording(String name) throws Exception {
        File f = new File(root, name);
        f.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        RecorderFile file = new RecorderFile();
        file.setPath(f.getAbsolutePath());
        // The title drops the extension, so "clip.mp4" gives "clip". A name with no dot makes
        // lastIndexOf return -1, and substring then throws.
        file.setTitle(name.substring(0, name.lastIndexOf('.')));
        file.setMimeType("video/mp4");
        file.setLastModified(System.currentTimeMillis());
        RecorderFileDao.getInstance().insertVideo(file);
        return file;
    }

    private String displayName(String path) {
        // Queries the Files table, which spans all media types, by exact DATA path. The cursor is
        // closed by try-with-resources.
        try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
            // null means the media store holds no row for the path, which the delete test relies
            // on.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void renameGoesThroughTheMediaStoreAndTheList() throws Exception {
        RecorderFile file = recording("clip.mp4");
        String oldPath = file.getPath();

        RecorderFileActions.renameFile(app, file, "holiday", listener);

        String newPath = new File(root, "holiday.mp4").getAbsolutePath();
        assertEquals("holiday.mp4", displayName(newPath));
        assertTrue(new File(newPath).exists());
        // renameFile also updates the RecorderFile object passed in, not only the stores.
        assertEquals(newPath, file.getPath());
        assertNull(RecorderFileDao.getInstance().findVideoByPath(oldPath));
        assertEquals("holiday", RecorderFileDao.getInstance().findVideoByPath(newPath).getTitle());
        assertEquals(1, completed[0]);
    }

    @Test
    public void renameToANameWithTheExtensionKeepsOneExtension() throws Exception {
        RecorderFile file = recording("clip.mp4");

        // A new name that already ends in the extension gets no second one, so "holiday.mp4" still
        // yields holiday.mp4.
        RecorderFileActions.renameFile(app, file, "holiday.mp4", listener);

        String newPath = new File(root, "holiday.mp4").getAbsolutePath();
        assertEquals(newPath, file.getPath());
        assertEquals("holiday.mp4", displayName(newPath));
        assertTrue(new File(newPath).exists());
        assertNotNull(RecorderFileDao.getInstance().findVideoByPath(newPath));
    }

    @Test
    public void renameToATakenNameChangesNothing() throws Exception {
        RecorderFile file = recording("clip.mp4");
        // Only a file on disk is created, with no media store or list row, and that alone is
        // enough for the rename to be refused.
        new File(root, "taken.mp4").createNewFile();

        RecorderFileActions.renameFile(app, file, "taken", listener);

        assertEquals(app.getString(R.string.name_has_existed), ShadowToast.getTextOfLatestToast());
        assertEquals("clip.mp4", displayName(file.getPath()));
        assertNotNull(RecorderFileDao.getInstance().findVideoByPath(file.getPath()));
        assertEquals(0, completed[0]);
    }

    @Test
    public void deleteRemovesTheRecordingFromTheMediaStoreAndTheList() throws Exception {
        RecorderFile file = recording("old.mp4");

        RecorderFileActions.deleteFiles(Collections.singletonList(file), listener, true);
        // Idling the main looper runs whatever delete posted there before the checks read the
        // toast and the counter.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(displayName(file.getPath()));
        assertNull(RecorderFileDao.getInstance().findVideoByPath(file.getPath()));
        assertEquals(app.getString(R.string.delete_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, completed[0]);
    }
}
