/*
 * Opens the photo editor the way the tool tests need it, on a blank PNG of a chosen size written
 * to the app's cache, with the photo path passed in through the editor's params extra.
 */
package app.editor.frame;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.params.EditorParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The photo editor as the tool tests open it: on a blank photo written to the app's cache. */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** Writes a blank width x height PNG to file, making its folder when missing. */
    public static File png(File file, int width, int height) throws IOException {
        // The mkdirs result is not checked; if the folder still can't be made, the
        // FileOutputStream below throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A new ARGB_8888 bitmap is fully transparent; PNG is lossless, so the quality
            // argument has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The editor on a blank width x height "photo.png" in the cache; params get its path. */
    public static PhotoEditorActivity openEditor(int width, int height, EditorParams params) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Every call writes the same cache file, so each editor opened here replaces the previous
        // photo.
        File photo = png(new File(app.getCacheDir(), "photo.png"), width, height);
        Intent intent = new Intent(app, PhotoEditorActivity.class)
                .putExtra(EditorParams.EXTRA_PARAMS, params.setPhotoPath(photo.getAbsolutePath()));
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
    }
}
