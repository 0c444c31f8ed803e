package com.prisario.photoeditor.utils;

import android.app.Activity;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.params.EditorParams;

/**
 * Opens the single-photo editor on a photo of a multi-photo editor; the result comes back to
 * the caller's onActivityResult with the request code.
 */
public final class FreestyleUtils {

    private FreestyleUtils() {
    }

    /** The editor on the file, for editing (mosaic and the other tools). */
    public static void openEditor(Activity activity, String path, int requestCode) {
        PhotoEditorActivity.start(activity, requestCode, new EditorParams().setPhotoPath(path));
    }

    /** The editor on the file, for cropping and adjusting. */
    public static void openAdjust(Activity activity, String path, int requestCode) {
        PhotoEditorActivity.start(activity, requestCode, new EditorParams().setPhotoPath(path));
    }
}
