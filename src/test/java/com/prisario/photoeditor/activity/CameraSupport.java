/*
 * Helpers for the editors' camera entries. One clears FileProvider's static cache between
 * Robolectric sandboxes. The other acts as the camera app by writing a JPEG where the capture
 * intent's EXTRA_OUTPUT uri points.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** The phone's camera app for the editors' camera entries. */
final class CameraSupport {
    private CameraSupport() {
    }

    /** FileProvider keeps the storage roots of an earlier test's sandbox: forget them. */
    static void forgetEarlierRoots() throws ReflectiveOperationException {
        // sCache is a private static map, read by reflection with a null instance; clearing it
        // makes FileProvider build its roots again from the current sandbox's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Writes a picture where the camera intent asks: its EXTRA_OUTPUT is the app's FileProvider
     * uri of a file in dir. (Robolectric cannot close a provider's output stream on Java 17, so the
     * file is written directly.) Returns its path.
     */
    static String takePicture(Context context, Intent camera, File dir) throws IOException {
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(context.getString(tool.video.screen.recorder.R.string.file_provider_authorities), output.getAuthority());
        // Only the uri's last segment is used, so the caller must pass the folder the provider
        // path maps to.
        File file = new File(dir, output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 120 x 80 picture: only a decodable JPEG is needed.
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
