/*
 * Feeds screen frames to a video encoder through OpenGL. createSurface wraps the encoder's input
 * Surface in an EGL window surface, builds a CropRenderer on an external texture, and returns a
 * Surface over a SurfaceTexture on that texture, whose frame callbacks run on a dedicated thread.
 * updateTextureTask then latches each image, and drawFrame renders it cropped, stamps it and swaps
 * it into the encoder.
 */
package app.screenrecord.encoder;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import app.screenrecord.encoder.gles.EglCore;
import app.screenrecord.encoder.gles.EglCore2;
import app.screenrecord.encoder.gles.EglWindowSurface;

import com.lb.library.LogUtil;

public class GlInputSurface {
	/**
	 * After release clears surface this does nothing, and update failures are logged rather than
	 * thrown, so the thread that posted it keeps running.
	 */
	public final Runnable updateTextureTask = new Runnable() {
		@Override
		public void run() {
			if (surface == null) {
				return;
			}
			if (surfaceTexture != null) {
				try {
					surfaceTexture.updateTexImage();
				} catch (Exception e) {
					LogUtil.error("RecLog", "区域录制错误");
					LogUtil.error("RecLog", e);
				}
			}
		}
	};

	private CropRenderer textureRenderer;
	private Surface surface;
	private EglWindowSurface eglWindowSurface;
	private SurfaceTexture surfaceTexture;
	private EglCore eglCore;
	private Handler frameHandler;
	private HandlerThread frameThread;
	private int textureId;

	public void drawFrame(float[] transformMatrix, long stamp) {
		textureRenderer.draw(textureId, transformMatrix);
		eglWindowSurface.setPresentationTime(stamp);
		eglWindowSurface.swapBuffers();
	}

	public Surface createSurface(Surface surface,
			SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener,
			RecordConfig config) {
		eglCore = new EglCore(config.getEglContext(), 1);
		eglWindowSurface = new EglWindowSurface(eglCore, surface, true);
		// The context must be current before the renderer creates its texture on it.
		eglWindowSurface.makeCurrent();
		textureRenderer = new CropRenderer(new EglCore2(EglCore2.Target.TEXTURE_EXT));
		applyCrop(config);
		textureId = textureRenderer.getTextureId();
		LogUtil.debug("RecOpenGL", "Texture created id: " + textureId);
		frameThread = new HandlerThread("SurfaceFrameSender");
		frameThread.start();
		frameHandler = new Handler(frameThread.getLooper());
		surfaceTexture = new SurfaceTexture(textureId);
		surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener,
                frameHandler);
		// The buffer stays at the full uncropped config size, because cropping happens only when
		// drawing.
		surfaceTexture.setDefaultBufferSize(config.getWidth(), config.getHeight());
		this.surface = new Surface(surfaceTexture);
		return this.surface;
	}

	/**
	 * Each resource is null-checked and cleared, so a second call does nothing.
	 */
	public void release() {
		if (surface != null) {
			surface.release();
			surface = null;
		}
		if (eglWindowSurface != null) {
			eglWindowSurface.release();
			eglWindowSurface = null;
		}
		if (textureRenderer != null) {
			textureRenderer.release(false);
			textureRenderer = null;
		}
		if (eglCore != null) {
			eglCore.release();
			eglCore = null;
		}
		if (frameHandler != null) {
			frameHandler = null;
		}
		if (frameThread != null) {
			frameThread.quit();
			frameThread = null;
		}
	}

	/**
	 * Does nothing until createSurface has built the renderer, and the values follow the
	 * orientation at the time of the call.
	 */
	public void applyCrop(RecordConfig config) {
		if (textureRenderer != null) {
			textureRenderer.setCropLeft(config.getCropLeft());
			textureRenderer.setCropTop(config.getCropTop());
			textureRenderer.setCropRight(config.getCropRight());
			textureRenderer.setCropBottom(config.getCropBottom());
		}
	}

}
