/*
 * Static, stateless helpers over photo lists and uris: a lookup by file path, a choice of output
 * type from the inputs' file extensions, and a resolver query that turns a content uri into a file
 * path.
 */
package com.prisario.photoeditor.manager.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.photoeditor.entity.Photo;

import java.util.List;
import java.util.Locale;

/**
 * Finds photos and paths, and picks the type an edit of some photos is saved as.
 */
public class PhotoFinder {
    /** The types an edit is saved as; the last keeps transparency. */
    public static final String[] OUTPUT_TYPES = {"jpg", "webp", "png"};

    private PhotoFinder() {
    }

    /**
     * The photo of the list with this path, or null.
     */
    public static Photo findByPath(List<Photo> photos, String path) {
        if (photos == null || path == null) {
            return null;
        }
        for (Photo photo : photos) {
            // Matches by exact string, so the first photo with this path wins, and a path that
            // differs only in case does not match.
            if (path.equals(photo.getData())) {
                return photo;
            }
        }
        return null;
    }

    /**
     * The type to save an edit of these photos as: png when any of them is a png (it may hold
     * transparency), else webp when any is a webp, else jpg.
     */
    public static String getOutputType(List<Photo> photos) {
        // Starts at jpg; a png ends the loop at once, while a webp only raises the answer. [a.jpg,
        // b.WEBP] gives webp because extensions are lowercased, [a.webp, b.png] gives png, and
        // null, an empty list or only jpeg files give jpg.
        String type = OUTPUT_TYPES[0];
        if (photos != null) {
            for (Photo photo : photos) {
                String ext = getExtension(photo.getRealPath());
                if (OUTPUT_TYPES[2].equals(ext)) {
                    return OUTPUT_TYPES[2];
                }
                if (OUTPUT_TYPES[1].equals(ext)) {
                    type = OUTPUT_TYPES[1];
                }
            }
        }
        return type;
    }

    private static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // Takes everything after the last dot, lowercased: "x.tar.PNG" gives "png", and a path
        // with no dot gives an empty string.
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The file path behind a uri: a file uri's own path, or the MediaStore row's data column for a
     * content uri; null when there is none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks only for the data column, so the value is read at index 0 of the first row.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A failure is printed and ends in null, the same as a missing row.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
