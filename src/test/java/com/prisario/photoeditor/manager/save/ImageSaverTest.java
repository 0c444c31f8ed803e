/*
 * Saves a small red bitmap through ImageSaver and checks the outcome through the callback, which
 * writes the fields ok and savedPath. On success the file should land in the output folder given
 * to MediaManager.init with the type PhotoFinder picks, and it should be a real PNG registered in
 * MediaStore with its MIME type. ShareActivity should then show it and send it through the system
 * chooser as a MediaStore content URI. On too little free space the saver should report failure,
 * give a null path and leave no file. Free space is faked per test through ShadowStatFs on the
 * external storage directory.
 */
package com.prisario.photoeditor.manager.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import com.prisario.photoeditor.activity.ShareActivity;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.manager.params.ShareParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;

import app.res.ResourceIds;
import android.view.View;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageSaverTest {
    private Application app;
    /**
     * A folder under the cache directory, passed to MediaManager.init as the output location.
     * Saved files are expected directly inside it, not in a subfolder.
     */
    private File outDir;
    /**
     * The assertions read this field and savedPath right after save returns, so they depend on the
     * callback having fired by then.
     */
    private boolean ok;
    private String savedPath;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        outDir = new File(app.getCacheDir(), "edits");
        MediaManager.init(app, outDir.getAbsolutePath(), null);
    }

    private void save(String type) {
        // Only an 8x8 image, which keeps the encoded file tiny. The red fill gives the encoder
        // real pixel content.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ImageSaver.save(app, bitmap, null, type, new SaveCallback() {
            @Override
            public void onSaved(boolean success, String path) {
                ok = success;
                savedPath = path;
            }
        });
    }

    @Test
    public void aSavedEditLandsAsAFileOfItsTypeInTheOutputFolderAndInMediaStoreAndIsShared() throws IOException {
        // Every one of the 100000 blocks is free, so the space check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // A single PNG photo as input is expected to make PNG the output type.
        String type = PhotoFinder.getOutputType(Collections.singletonList(new com.prisario.photoeditor.entity.Photo(1, "/x/y.png", 1, "x", 1, "image/png", 8, 8)));
        assertEquals("png", type);

        save(type);

        assertTrue(ok);
        File file = new File(savedPath);
        assertEquals(outDir.getAbsolutePath(), file.getParent());
        assertTrue(file.getName().endsWith(".png"));
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            // A read may return fewer bytes than asked, so the count is checked before the bytes
            // are.
            assertEquals(4, in.read(magic));
        }
        // 0x89 followed by 'P' are the first bytes of the PNG signature. They prove the content
        // was encoded as PNG and not only named .png.
        assertEquals((byte) 0x89, magic[0]);
        assertEquals('P', magic[1]);
        // Queries by the DATA column with the saved path, which proves the saver inserted a
        // MediaStore row for this exact file.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE},
                MediaStore.Images.Media.DATA + "=?", new String[]{savedPath}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("image/png", c.getString(1));
        }

        // The share screen shows it and hands it to the system chooser.
        Intent start = new Intent(app, ShareActivity.class).putExtra(ShareParams.EXTRA_PARAMS,
                new ShareParams().setPaths(Collections.singletonList(savedPath)));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        assertEquals("Saved", ((TextView) share.findViewById(ResourceIds.share_title)).getText().toString());
        // With a single saved path, the recycler is expected to stay hidden.
        assertEquals(View.GONE, share.findViewById(ResourceIds.share_recycler).getVisibility());
        share.findViewById(ResourceIds.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is expected to be a row URI, the external images URI followed by a
        // slash and an id, rather than a file path.
        assertTrue(uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/"));
    }

    @Test
    public void aSaveIsRefusedWhenStorageIsNearlyFull() {
        // 1000 free blocks of 4 KiB: about 4 MB, under the 50 MB the saver needs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);

        // Any output type would do here, because the refusal is driven only by the faked free
        // space.
        save(PhotoFinder.OUTPUT_TYPES[0]);

        assertFalse(ok);
        assertNull(savedPath);
        // Passes if the folder was never created or is empty, so no partial file may remain either
        // way.
        assertFalse(outDir.exists() && outDir.list().length > 0);
    }
}
