/*
 * Opens one android.hardware.Camera by an id kept in AppSettings, sets it up for a square NV21
 * preview and JPEG pictures, and keeps its display orientation matched to the screen rotation.
 * openCamera fills cameraInfo and then runs initConfig and updateDisplayOrientation. It then
 * enables an OrientationEventListener that recomputes a capture orientation from device tilt using
 * that same cameraInfo. releaseCamera tears the camera down and disables the listener, and
 * switchCamera flips the id, stores it and reopens. startPreview and the size getters are
 * meaningful only after openCamera.
 */
package com.android.recorder.view.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.android.recorder.settings.AppSettings;
import com.lb.library.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * As the autofocus callback, the class only logs whether focusing succeeded.
 */
public class CameraProxy implements AutoFocusCallback {
    /**
     * Evaluates to exactly 1.0, so chooseSize accepts only sizes whose width equals their height.
     */
    private final static float aspectRatio = 1080 * 1.0f / 1080;
    private final Camera.CameraInfo cameraInfo;
    private final Context context;
    /**
     * Forwards raw tilt angles to updateOrientation, and is active only between openCamera and
     * releaseCamera.
     */
    private final OrientationEventListener orientationEventListener;
    private Camera camera;
    private Parameters params;
    private int cameraId;
    /**
     * Starts as the target width for chooseSize and afterwards holds the chosen width, so a reopen
     * aims for the previous choice.
     */
    private int previewWidth = 1080;
    private int previewHeight = 1080;
    private int orientation = 0;

    public CameraProxy(Context context) {
        cameraInfo = new Camera.CameraInfo();
        this.context = context;
        orientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                updateOrientation(orientation);
            }
        };
        cameraId = AppSettings.getInstance().getCameraId();
    }

    private void updateOrientation(int rotation) {
        if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // Rounds to the nearest quarter turn, e.g. 300 gives 345 / 90 = 3, so 270, and 359 gives
        // 360, which the modulo below folds to 0.
        rotation = (rotation + 45) / 90 * 90;
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // The front sensor turns the opposite way to the device, e.g. sensor 270 and tilt 90
            // give (270 - 90 + 360) % 360 = 180.
            orientation = (cameraInfo.orientation - rotation + 360) % 360;
        } else {
            orientation = (cameraInfo.orientation + rotation) % 360;
        }
    }

    /**
     * Any exception, including from an empty size list, is logged. setParameters runs last, so
     * a failure before it applies none of these settings.
     */
    private void initConfig() {
        LogUtil.error("WanKai_CameraProxy","initConfig");
        try {
            params = camera.getParameters();
            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(Parameters.FLASH_MODE_OFF)) {
                params.setFlashMode(Parameters.FLASH_MODE_OFF);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null) {
                if (focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                }
            }
            params.setPreviewFormat(ImageFormat.NV21);
            params.setPictureFormat(ImageFormat.JPEG);
            params.setExposureCompensation(0);
            // The preview size is chosen first because chooseSize measures distance from
            // previewWidth, which then steers the picture size below.
            Camera.Size bestPreviewSize = chooseSize(params.getSupportedPreviewSizes());
            previewWidth = bestPreviewSize.width;
            previewHeight = bestPreviewSize.height;
            params.setPreviewSize(previewWidth, previewHeight);
            LogUtil.debug("WanKai_CameraProxy", "previewWidth: " + previewWidth + ", previewHeight: " + previewHeight);
            Size bestPictureSize = chooseSize(params.getSupportedPictureSizes());
            int pictureWidth = bestPictureSize.width;
            int pictureHeight = bestPictureSize.height;
            params.setPictureSize(pictureWidth, pictureHeight);
			LogUtil.debug("WanKai_CameraProxy", "pictureWidth: " + pictureWidth + ", pictureHeight: " + pictureHeight);
            camera.setParameters(params);
        } catch (Exception e) {
            // configuration failures are logged and the reported preview size follows the camera
            LogUtil.error("WanKai_CameraProxy", "initConfig failed: " + e);
            try {
                // Reads back what the camera actually uses, so getPreviewWidth and
                // getPreviewHeight still match the camera after a partial failure.
                Size actualSize = camera.getParameters().getPreviewSize();
                previewWidth = actualSize.width;
                previewHeight = actualSize.height;
            } catch (Exception ignored) {
                // camera parameters unavailable
            }
        }
    }

    /**
     * Returns the first square candidate whose width equals previewWidth, otherwise the square one
     * closest in width, otherwise the first entry.
     */
    private Size chooseSize(List<Size> candidates) {
        int minSizeDiff = Integer.MAX_VALUE;
        int sizeIndex = 0;
        for (int i = 0; i < candidates.size(); ++i) {
            // What we want: w*aspectRatio==h
            final Camera.Size candidateSize = candidates.get(i);
            LogUtil.error("WanKai_CameraProxy", "SupportedSize, width: " + candidateSize.width + ", height: " + candidateSize.height);
            final double ratio = candidateSize.width * aspectRatio;
            // Compares a float product with an int height exactly, e.g. 1920x1080 gives 1920.0,
            // which is not 1080, so it is skipped.
            if (ratio != candidateSize.height) continue;
            final int sizeDiff = Math.abs(previewWidth - candidateSize.width);
            if (sizeDiff == 0) {
                return candidateSize;
            }

            if (minSizeDiff > sizeDiff) {
                minSizeDiff = sizeDiff;
                sizeIndex = i;
            }
        }
        // If no candidate is square, sizeIndex stays 0. An empty list throws here, and initConfig
        // catches it.
        return candidates.get(sizeIndex);
    }

    public Camera getCamera() {
        return camera;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public boolean isFrontFacing() {
        return cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT;
    }

    public void openCamera() {
        LogUtil.debug("WanKai_CameraProxy", "openCamera cameraId: " + cameraId);
        camera = Camera.open(cameraId);
        // cameraInfo must be filled before updateDisplayOrientation and the orientation listener
        // read its facing and orientation.
        Camera.getCameraInfo(cameraId, cameraInfo);
        initConfig();
        updateDisplayOrientation();
        LogUtil.debug("WanKai_CameraProxy", "openCamera enable mOrientationEventListener");
        // Enabled last, so updateOrientation never runs against cameraInfo for a different camera
        // id.
        orientationEventListener.enable();
    }

    public void releaseCamera() {
        if (camera != null) {
            LogUtil.error("WanKai_CameraProxy","releaseCamera");
            // The frame callback is cleared before stopping, so no frame is delivered into a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Runs even when no camera is open, so calling release twice is harmless.
        orientationEventListener.disable();
    }

    public void updateDisplayOrientation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // Any rotation value outside the four cases leaves degrees at 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            int degree = cameraInfo.orientation + degrees;
            degree = degree % 360;
            // Mirrors for the front lens, e.g. sensor 270 with display 90 gives (270 + 90) % 360 =
            // 0, so the result is 0.
            result = (360 - degree) % 360;
        } else {  // back-facing
            // For example, sensor 90 with display 0 gives 90, and with display 90 gives 0.
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Attaches the given texture to the camera and starts the preview.
     */
    public void startPreview(SurfaceTexture sfTex) {
        if (camera != null) {
            LogUtil.error("WanKai_CameraProxy", "startPreview");
            try {
                // A failure to attach the texture is swallowed, and the preview is still started.
                camera.setPreviewTexture(sfTex);
            } catch (IOException ioe) {
                // ignored
            }
            camera.startPreview();
        }
    }

    public void switchCamera() {
        // XOR toggles the id between 0 and 1, so only ids 0 and 1 are cycled.
        cameraId ^= 1;
        // Saved before reopening, so the constructor of a later instance starts on the same
        // camera.
        AppSettings.getInstance().setCameraId(cameraId);
        // The old camera is released before opening the new one.
        releaseCamera();
        openCamera();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        LogUtil.debug("WanKai_CameraProxy", "onAutoFocus: " + success);
    }
}
