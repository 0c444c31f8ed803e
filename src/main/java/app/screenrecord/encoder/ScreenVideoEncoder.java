/*
 * Encodes the screen into H.264 video through a MediaProjection virtual display. prepare
 * configures a surface-input codec, wraps its input surface in a GlInputSurface and points the
 * virtual display at the Surface that returns. For each captured frame, onFrameAvailable sends a
 * message to EncoderHandler, which drains the encoder and draws the cropped frame into the codec.
 * setMediaProjection must be called before prepare; pause releases only the display, resume
 * recreates it, and stop releases the display, renderer and projection.
 */
package app.screenrecord.encoder;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.lb.library.AppContext;
import com.lb.library.ScreenUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ScreenVideoEncoder extends MediaEncoder implements
		SurfaceTexture.OnFrameAvailableListener {

	/**
	 * Holds the encoder weakly so queued messages do not keep it alive, and runs on the looper of
	 * the thread that constructs the encoder.
	 */
	private static class EncoderHandler extends Handler {
		private final WeakReference<ScreenVideoEncoder> encoderRef;

		public EncoderHandler(ScreenVideoEncoder encoder) {
			this.encoderRef = new WeakReference<ScreenVideoEncoder>(encoder);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ScreenVideoEncoder encoder = encoderRef.get();
			if (encoder == null) {
				return;
			}
			if (msg.what == MSG_DECODE_FRAME) {
				try {
					// Frames are handled only while recording, not stopped and before end of
					// stream; all others are dropped.
					if (encoder.recording && !encoder.stopped
							&& !encoder.endOfStreamSent) {
						encoder.drainEncoder();
						if (encoder.surfaceRenderer != null) {
							// 时间戳被拆成两个 int 传递，这里重新拼回 long
							long stamp = ((long) msg.arg1 << 32)
									| (msg.arg2 & 0xFFFFFFFFL);
							encoder.surfaceRenderer
									.drawFrame((float[]) msg.obj, stamp);
						}
					}
				} catch (Exception e) {
					// A failure while draining or drawing is reported to the muxer, if it is still
					// alive, instead of escaping the looper.
					encoder.logDebug("视频编解码出错");
					encoder.logError(e);
					MediaMuxerWrapper muxer = encoder.muxerRef.get();
					if (muxer != null) {
						muxer.onEncoderError();
					}
				}
			}
		}
	}

	private static final String MIME_TYPE = "video/avc";
	private static final int MSG_DECODE_FRAME = 100;
	protected static int[] supportedColorFormats = {
			MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface };

	private VirtualDisplay virtualDisplay;

	private final EncoderHandler handler = new EncoderHandler(this);
	private MediaProjection mediaProjection;

	private Surface inputSurface;

	private GlInputSurface surfaceRenderer;

	/**
	 * Reused for every frame: the same array is overwritten on the frame thread and sent as the
	 * message object.
	 */
	private float[] transformMatrix;

	private final RecordConfig config;

	public ScreenVideoEncoder(MediaMuxerWrapper muxer,
			RecordConfig config) {
		super(muxer);
		this.config = config;
	}

	/**
	 * Mirrors the display at the full config size into inputSurface, the SurfaceTexture-backed
	 * Surface rather than the codec's own surface, so mediaProjection and inputSurface must both
	 * be set.
	 */
	private void createVirtualDisplay() {
		int densityDpi = ScreenUtils.getDisplayMetrics(AppContext.getInstance().getContext()).densityDpi;
		virtualDisplay = mediaProjection.createVirtualDisplay(
				"AcmeScreenRecorder", config.getWidth(), config.getHeight(),
				densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
				inputSurface, null, null);
	}

	private static boolean isSupportedColorFormat(int colorFormat) {
		int numFormats = supportedColorFormats != null ? supportedColorFormats.length
				: 0;
		for (int i = 0; i < numFormats; i++) {
			if (supportedColorFormats[i] == colorFormat) {
				return true;
			}
		}
		return false;
	}

	public void updateCrop(RecordConfig config) {
		if (surfaceRenderer != null) {
			surfaceRenderer.applyCrop(config);
		}
	}

	@Override
	void pauseRecording() {
		super.pauseRecording();
		// Release errors are ignored and the field is always cleared, so resumeRecording recreates
		// the display.
		try {
			if (virtualDisplay != null) {
				virtualDisplay.release();
			}
		} catch (Exception e) {
		} finally {
			virtualDisplay = null;
		}
	}

	@Override
	protected void prepare() throws IOException {
		logDebug("Video prepare");
		trackIndex = -1;
		endOfStreamSent = muxerStarted = false;

		// The selected info only decides whether preparation goes on; the codec below is created
		// by MIME type.
		final MediaCodecInfo videoCodecInfo = selectEncoder();
		if (videoCodecInfo == null) {
			logInfo("Unable to find an appropriate codec for " + MIME_TYPE);
			return;
		}
		final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE,
				getAlignedWidth(config), getAlignedHeight(config));
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitrate());
		format.setInteger(MediaFormat.KEY_FRAME_RATE, config.getFrameRate());
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		logInfo("Format = " + format);

		codec = MediaCodec.createEncoderByType(MIME_TYPE);
		try {
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (Exception e) {
			// 配置失败时以较低帧率重试
			codec.release();
			codec = MediaCodec.createEncoderByType(MIME_TYPE);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, 40);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		}
		surfaceRenderer = new GlInputSurface();
		// createInputSurface has to come after configure and before start, per MediaCodec, and the
		// display needs the returned capture Surface.
		inputSurface = surfaceRenderer.createSurface(codec.createInputSurface(),
				this, config);
		createVirtualDisplay();
		codec.start();
		logDebug("Video prepare finishing");
		if (listener != null) {
			listener.onPrepared(this);
		}
		prepared = true;
	}

	@Override
	void resumeRecording() {
		if (virtualDisplay == null) {
			createVirtualDisplay();
		}
		super.resumeRecording();
	}

	@Override
	protected void sendEndOfStream() {
		logDebug("Sending EOS to encoder");
		try {
			codec.signalEndOfInputStream();
		} catch (Exception e) {
		}
		// The flag is set even if signalling failed, which stops EncoderHandler from drawing any
		// further frames.
		endOfStreamSent = true;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		GlInputSurface surfaceRenderer = this.surfaceRenderer;
		if (surfaceRenderer == null) {
			return;
		}
		// Texture latching is posted to the encoder handler with a 16 ms delay, while the draw
		// message below is sent at once.
		handler.postDelayed(surfaceRenderer.updateTextureTask, 16);

		long stamp = surfaceTexture.getTimestamp();
		if (transformMatrix == null) {
			transformMatrix = new float[16];
		}
		surfaceTexture.getTransformMatrix(transformMatrix);

		// Frames with a zero timestamp are not drawn, though the latch above is still posted.
		if (stamp == 0) {
			return;
		}
		// The high 32 bits go in arg1 and the low bits in arg2: a stamp of 0x1FFFFFFFF gives arg1
		// 1 and arg2 -1, and the handler's mask turns -1 back into 0xFFFFFFFF instead of
		// sign-extending it.
		handler.sendMessage(handler.obtainMessage(MSG_DECODE_FRAME,
				(int) (stamp >> 32), (int) stamp, transformMatrix));
	}

	@Override
	void startRecording() {
		super.startRecording();
	}

	@Override
	void stopRecording() {
		// Exceptions while releasing are swallowed, and all three fields are cleared regardless.
		super.stopRecording();
		try {
			if (virtualDisplay != null) {
				virtualDisplay.release();
			}
			if (surfaceRenderer != null) {
				surfaceRenderer.release();
			}
			if (mediaProjection != null) {
				mediaProjection.stop();
			}
		} catch (Exception e) {
		} finally {
			virtualDisplay = null;
			surfaceRenderer = null;
			mediaProjection = null;
		}
	}

	public MediaProjection getMediaProjection() {
		return mediaProjection;
	}

	public RecordConfig getConfig() {
		return config;
	}

	public int getAlignedHeight(RecordConfig config) {
		// A cropped height is rounded down to even: height 1002 with top and bottom 0.25 gives
		// 501, then 500. An uncropped height is returned as is, even if it is odd. Crop values
		// follow the orientation at the time of the call.
		if (config.getCropTop() != 0 || config.getCropBottom() != 0) {
			final int height = (int) (config.getHeight() * (1 - config.getCropTop()
					- config.getCropBottom()));
			if ((height & 0x1) == 1) {
				return height - 1;
			}
			return height;
		} else {
			return config.getHeight();
		}
	}

	/**
	 * The same rule applied across: the left and right margins shrink the width, and an odd result
	 * loses one pixel.
	 */
	public int getAlignedWidth(RecordConfig config) {
		if (config.getCropLeft() != 0 || config.getCropRight() != 0) {
			final int width = (int) (config.getWidth() * (1 - config.getCropLeft()
					- config.getCropRight()));
			if ((width & 0x1) == 1) {
				return width - 1;
			}
			return width;
		} else {
			return config.getWidth();
		}
	}

	protected int selectColorFormat(final MediaCodecInfo codecInfo) {
		int result = 0;
		final MediaCodecInfo.CodecCapabilities caps;
		try {
			// Priority is raised for the capabilities query and then set to normal, not back to
			// its earlier value.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			caps = codecInfo.getCapabilitiesForType(MIME_TYPE);
		} finally {
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
		}
		for (int colorFormat : caps.colorFormats) {
			if (isSupportedColorFormat(colorFormat)) {
				result = colorFormat;
				break;
			}
		}
		if (result == 0)
			logInfo("Couldn't find a good color format for " + codecInfo.getName()
					+ " / " + MIME_TYPE);
		return result;
	}

	protected MediaCodecInfo selectEncoder() {
		int numCodecs = MediaCodecList.getCodecCount();
		// Codecs are scanned in list order, and the first video/avc encoder with a supported color
		// format wins; the result is null if there is none.
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (!codecInfo.isEncoder()) {
				continue;
			}
			String[] types = codecInfo.getSupportedTypes();
			for (String type : types) {
				if (type.equalsIgnoreCase(MIME_TYPE)) {
					int colorFormat = selectColorFormat(codecInfo);
					if (colorFormat > 0) {
						return codecInfo;
					}
				}
			}
		}
		return null;
	}

	public void setMediaProjection(MediaProjectionManager manager,
			int resultCode, Intent intent) {
		mediaProjection = manager.getMediaProjection(resultCode, intent);
	}
}
