package stubs.device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the device's media scanner service: a scan request answers each path, as the
 * scanner does once it is done, with the MediaStore uri of the row that holds that file, on the
 * main looper. A file that exists and has no row gets one first (the media provider derives its
 * columns from the file); a missing file answers null.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    /**
     * The mimeTypes argument is ignored.
     */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // With no callback nothing is inserted, unlike Android, which still scans.
        if (paths == null || callback == null) {
            return;
        }
        Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String path : paths) {
                callback.onScanCompleted(path, find(app, path));
            }
        });
    }

    private static Uri find(Context context, String path) {
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files, new String[] {MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(files, cursor.getLong(0));
            }
            if (!new File(path).isFile()) {
                return null;
            }
            ContentValues values = new ContentValues();
            // Only the path is stored; no metadata is read from the file.
            values.put(MediaStore.MediaColumns.DATA, path);
            return context.getContentResolver().insert(files, values);
        } catch (RuntimeException noProvider) {
            return null;
        }
    }
}
