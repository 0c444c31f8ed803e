/*
 * Saves a bitmap as a new image file and registers it in the MediaStore, then reports through
 * SaveCallback. save first checks free storage and makes the folder, then picks the format and
 * MIME type from the type string. It writes the file, deletes it if compression fails, and inserts
 * the row. Every failing step calls the callback once with false and a null path and returns, so
 * the callback always fires exactly once.
 */
package com.prisario.photoeditor.manager.save;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.utils.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an edited image to a file of the chosen type and adds it to MediaStore. It works on the
 * calling thread (call it off the main thread) and answers the callback there.
 */
public class ImageSaver {
    /** Free storage, in bytes, at or under which a save is refused. */
    public static final long MIN_FREE_SPACE = 50000000L;

    private ImageSaver() {
    }

    /**
     * @param dir  the folder to save into; null: MediaManager's output folder
     * @param type one of PhotoFinder.OUTPUT_TYPES
     */
    public static void save(Context context, Bitmap bitmap, String dir, String type, SaveCallback callback) {
        // getAvailableStorage returns 0 when storage cannot be read, so an unreadable volume also
        // refuses the save.
        if (DialogUtil.getAvailableStorage() <= MIN_FREE_SPACE) {
            callback.onSaved(false, null);
            return;
        }
        if (dir == null) {
            dir = MediaManager.getInstance().getOutputDir();
        }
        File folder = new File(dir);
        // mkdirs is only tried when the folder is missing; if it fails, nothing has been written
        // yet.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            callback.onSaved(false, null);
            return;
        }
        Bitmap.CompressFormat format;
        String mimeType;
        // Any type that matches neither entry, null included, falls through to the first entry and
        // JPEG, and type is overwritten so the file extension matches the format written.
        if (PhotoFinder.OUTPUT_TYPES[2].equals(type)) {
            format = Bitmap.CompressFormat.PNG;
            mimeType = "image/png";
        } else if (PhotoFinder.OUTPUT_TYPES[1].equals(type)) {
            format = Bitmap.CompressFormat.WEBP;
            mimeType = "image/webp";
        } else {
            type = PhotoFinder.OUTPUT_TYPES[0];
            format = Bitmap.CompressFormat.JPEG;
            mimeType = "image/jpeg";
        }
        long now = System.currentTimeMillis();
        // The name comes from the same instant stored in the date columns, to the millisecond,
        // with Locale.US so the digits stay ASCII whatever the device language.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(now)) + "." + type;
        File file = new File(folder, name);
        boolean written;
        try (OutputStream out = new FileOutputStream(file)) {
            written = bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        }
        // compress can return false without throwing, so both ways of failing end here, and the
        // partly written file is removed before reporting.
        if (!written) {
            file.delete();
            callback.onSaved(false, null);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // DATE_TAKEN is stored in milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds,
        // hence the division by 1000.
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        values.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        // A failed MediaStore insert is only logged: the file is already complete on disk, so the
        // save still reports success with its path.
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        callback.onSaved(true, file.getAbsolutePath());
    }
}
