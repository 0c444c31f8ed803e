/*
 * Ties the camera preview to the texture's lifetime through the view's own SurfaceTextureListener.
 * When the surface appears, the camera is opened and the preview started on it; after that, an
 * optional extra listener is told. When the surface is destroyed, the camera is released. The
 * CameraProxy is created once with the view and can be fetched for other camera calls.
 */
package com.android.recorder.view.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Shows the camera preview of its CameraProxy. The camera is opened and the preview started when
 * the surface becomes available, and released when the surface is destroyed.
 */
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Extra listener told when the surface is ready, after the preview has already started on it.
     */
    public interface SurfaceTextureListenerEx {
        void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height);
    }

    /**
     * One proxy for the whole life of the view, created in the constructor.
     */
    private final CameraProxy cameraProxy;
    private SurfaceTextureListenerEx surfaceTextureListenerEx;

    public CameraTextureView(Context context) {
        this(context, null);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraProxy = new CameraProxy(context);
        // The view listens to its own texture, so setting another listener would stop the camera
        // from being managed here.
        setSurfaceTextureListener(this);
    }

    public CameraProxy getCameraProxy() {
        return cameraProxy;
    }

    public void setSurfaceTextureListenerEx(SurfaceTextureListenerEx listener) {
        this.surfaceTextureListenerEx = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The camera has to be open before the preview can start on the new surface.
        cameraProxy.openCamera();
        cameraProxy.startPreview(surface);
        if (surfaceTextureListenerEx != null) {
            surfaceTextureListenerEx.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        cameraProxy.releaseCamera();
        // Returning true tells the TextureView to release the texture itself once the camera is
        // let go.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
