package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lb.library.AppContext;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.manager.params.BaseParams;
import com.prisario.photoeditor.manager.params.EditorParams;

import java.io.File;

/**
 * Opens the single-photo editor on a photo of a multi-photo editor, the system gallery, picker and
 * camera; the result comes back to the caller's onActivityResult with the request code.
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

    /** Request code the system picker answers with; the data's ClipData holds the picked photos. */
    public static final int REQUEST_SYSTEM_ALBUM = 52;

    /** The system's picker, to pick photos from any album or app. */
    public static void openSystemAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, REQUEST_SYSTEM_ALBUM);
    }

    /** Request code the camera answers with; the photo is the file at getCameraPath(). */
    public static final int REQUEST_CAMERA = 54;

    private static String cameraPath;

    private static final String PREFS_NAME = "freestyle_utils";
    private static final String KEY_CAMERA_PATH = "camera_path";

    /**
     * The system camera, writing its photo through the app's FileProvider into the screen's save
     * folder (its params' save path, or the default output folder).
     */
    public static void openCamera(Activity activity) {
        BaseParams<?> params = activity.getIntent().getParcelableExtra(BaseParams.EXTRA_PARAMS);
        File dir = new File(params != null && params.getSavePath() != null
                ? params.getSavePath() : MediaManager.getInstance().getOutputDir());
        dir.mkdirs();
        cameraPath = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_CAMERA_PATH, cameraPath).commit();
        Uri uri = FileProvider.getUriForFile(activity,
                activity.getString(tool.video.screen.recorder.R.string.file_provider_authorities), new File(cameraPath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** The file that the last openCamera asked the camera to write. */
    public static String getCameraPath() {
        if (cameraPath == null) {
            cameraPath = AppContext.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(KEY_CAMERA_PATH, null);
        }
        return cameraPath;
    }

    /** Told, on the main thread, of the camera's photo. */
    public interface CameraPhotoListener {
        void onCameraPhoto(Photo photo);
    }

    /**
     * The camera's new picture (getCameraPath()) joins the media store first; it is then looked up
     * off the main thread and handed to listener on the main thread, unless it is not found.
     */
    public static void takeCameraPhoto(final Activity activity, final CameraPhotoListener listener) {
        MediaScannerConnection.scanFile(activity, new String[]{getCameraPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                final Photo photo = PhotoFinder.findByPath(MediaManager.getInstance().getAllPhotos(), path);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (photo != null) {
                            listener.onCameraPhoto(photo);
                        }
                    }
                });
            }
        });
    }
}
