package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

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

    /**
     * The editor on the file for a cutout; type is handed to the editor with the photo. The editor
     * answers with the saved file under "CROP_PATH".
     */
    public static void startCutout(Activity activity, String path, int type, int requestCode) {
        PhotoEditorActivity.start(activity, requestCode, new EditorParams().setPhotoPath(path).setType(type));
    }

    /**
     * The editor on the file from a fragment, for cropping; the editor answers the fragment with
     * the saved file under "CROP_PATH".
     */
    public static void startCrop(androidx.fragment.app.Fragment fragment, String path, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), PhotoEditorActivity.class);
        intent.putExtra(EditorParams.EXTRA_PARAMS, new EditorParams().setPhotoPath(path));
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Request code the gallery picker answers with; the data's Uri is the picked photo. */
    public static final int REQUEST_GALLERY = 53;

    /** The system's gallery, to pick one photo. */
    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }
}
