/*
 * Tests where StorageManager2 puts recordings on the SdCardApp device. By default it uses the
 * internal path; once a document tree for the card has been granted and kept through
 * FileCopier.takePermission, it uses the card; without such a grant, no file is made on the card.
 * setUp gives each test fresh singletons through StoreTestSupport, then sets the folder name and
 * reloads, in that order, so the paths already include the folder.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import prisario.util.permission.DocumentTreePermission;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdCardApp.class)
public class StorageManager2Test {
    /**
     * The tree's volume id matches the card root that SdCardApp serves.
     */
    private static final String TREE = "content://com.android.externalstorage.documents/tree/1A2B-3C4D%3ARecorder";

    private SdCardApp app;
    private StorageManager2 storage;

    @Before
    public void setUp() throws Exception {
        app = (SdCardApp) StoreTestSupport.freshApp();
        storage = StorageManager2.getInstance();
        // as MyApplication starts it
        storage.setFolderName("DCIM/ScreenRecorder");
        storage.reload();
    }

    @Test
    public void pickedSdCardTreeIsKeptAndRecordingsGoToTheCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the save-path choice "SD card", as RecordFragment stores it
        SdCardPrefs.getInstance().setSdEnabled(true);
        // Drops any kept tree, so the grant below starts from nothing.
        storage.clearSdCard();

        DocumentTreePermission.openFolderPicker(activity);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(9001, picker.requestCode);
        // Feeds back the picker's result by hand: an Intent whose data is the tree URI.
        FileCopier.takePermission(activity, new Intent().setData(Uri.parse(TREE)));

        assertEquals(TREE, SdCardPrefs.getInstance().getSdUri());
        // The grant is persisted on the content resolver, not only stored in SdCardPrefs.
        assertEquals(Uri.parse(TREE), app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(storage.isExternal());
        // The external root resolves to SdCardApp's card root, and the storage path is that root
        // plus the folder set in setUp.
        assertEquals(app.sdCardRoot().getAbsolutePath(), storage.getExternalRoot());
        assertEquals(storage.getExternalRoot() + "/DCIM/ScreenRecorder", storage.getStoragePath());
        assertFalse(new ScopedFile(storage.getStoragePath() + "/a.mp4").isInternal());

        // the next picker opens at the kept tree
        DocumentTreePermission.openFolderPicker(activity);
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse(TREE), again.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
    }

    @Test
    public void internalStorageWritesFilesDirectly() throws Exception {
        assertTrue(storage.isInternal());
        assertEquals(storage.getInternalRoot() + "/DCIM/ScreenRecorder", storage.getStoragePath());
        ScopedFile dir = new ScopedFile(storage.getStoragePath());
        // The folder does not exist yet on the fresh app, so mkdirs must create it.
        assertTrue(dir.mkdirs());
        ScopedFile src = new ScopedFile(storage.getStoragePath() + "/a.mp4");
        assertTrue(src.create(false));
        try (FileOutputStream out = new FileOutputStream(src.getFile())) {
            out.write(new byte[]{1, 2, 3});
        }

        ScopedFile copy = new ScopedFile(storage.getStoragePath() + "/b.mp4");
        // The copy must carry the same three bytes.
        assertTrue(FileCopier.copyFile(src, copy));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.getFile().toPath()));
        // renaming never overwrites
        assertFalse(src.renameTo(copy.getFile()));
        assertTrue(src.renameTo(new File(storage.getStoragePath(), "c.mp4")));
        assertTrue(copy.delete());
        assertFalse(copy.exists());
    }

    @Test
    public void cardFileWithoutAGrantedTreeIsNeitherCreatedNorWritten() throws Exception {
        SdCardPrefs.getInstance().setSdEnabled(true);
        storage.clearSdCard();
        ScopedFile onCard = new ScopedFile(storage.getStoragePath() + "/a.mp4");

        // With the card chosen but no tree kept, create fails and openOutputStream2 returns null
        // rather than a stream. Nothing appears at the path.
        assertFalse(onCard.create(false));
        assertNull(FileCopier.openOutputStream2(onCard));
        assertFalse(onCard.exists());
    }
}
