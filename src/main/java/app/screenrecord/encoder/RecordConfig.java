/*
 * Holds the fixed encoder size, bitrate and frame rate, plus two sets of fractional crop margins:
 * one for portrait and one for landscape. The crop getters pick a set by asking the application
 * context for its current orientation on every call, so the same config yields a different crop
 * after a rotation. setCrop fills the set for the given orientation and derives the other set from
 * it.
 */
package app.screenrecord.encoder;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.EGLContext;

import com.lb.library.AppContext;
import com.lb.library.LogUtil;

public class RecordConfig {
	private final int width;
	private final int height;
	private final int bitrate;
	private final int frameRate;
	private float cropTopPortrait = 0;
	private float cropTopLandscape = 0;
	private float cropBottomPortrait = 0;
	private float cropBottomLandscape = 0;
	private float cropLeftPortrait = 0;
	private float cropLeftLandscape = 0;
	private float cropRightPortrait = 0;
	private float cropRightLandscape = 0;
	/**
	 * Shared EGL context handed to GlInputSurface's EglCore; it stays null until setEglContext is
	 * called.
	 */
	private EGLContext eglContext;

	public RecordConfig(int width, int height, int bitrate, int frameRate) {
		this.width = width;
		this.height = height;
		this.bitrate = bitrate;
		this.frameRate = frameRate;
	}

	public int getBitrate() {
		return bitrate;
	}

	public float getCropBottom() {
		return isLandscape() ? cropBottomLandscape : cropBottomPortrait;
	}

	public Context getContext() {
		return AppContext.getInstance().getContext();
	}

	public EGLContext getEglContext() {
		return eglContext;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getHeight() {
		return height;
	}

	public float getCropLeft() {
		return isLandscape() ? cropLeftLandscape : cropLeftPortrait;
	}

	public float getCropRight() {
		return isLandscape() ? cropRightLandscape : cropRightPortrait;
	}

	public float getCropTop() {
		return isLandscape() ? cropTopLandscape : cropTopPortrait;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Any orientation other than landscape, including undefined, counts as portrait.
	 */
	public boolean isLandscape() {
		Context context = getContext();
		boolean result = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (LogUtil.debugEnabled) {
			LogUtil.debug("RecLog", result ? "Landscape" : "Portrait");
		}
		return result;
	}

	/**
	 * 该方法就是计算裁剪宽高、位置的核心方法。 四个边每个边的取值范围为0-1！！！
	 */
	public void setCrop(float cropLeft, float cropTop, float cropRight,
						float cropBottom, int orientation) {
		// Both sets are cleared only when all four margins are exactly zero; any nonzero value
		// takes the derivation path below.
		if (cropLeft == 0 && cropTop == 0 && cropRight == 0
				&& cropBottom == 0) {
			cropLeftPortrait = 0;
			cropTopPortrait = 0;
			cropRightPortrait = 0;
			cropBottomPortrait = 0;
			cropLeftLandscape = 0;
			cropTopLandscape = 0;
			cropRightLandscape = 0;
			cropBottomLandscape = 0;
			return;
		}
		// Any orientation value other than portrait is treated as landscape input.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			cropLeftPortrait = cropLeft;
			cropTopPortrait = cropTop;
			cropRightPortrait = cropRight;
			cropBottomPortrait = cropBottom;
			// 由竖屏裁剪值推算横屏裁剪值
			cropLeftLandscape = cropLeft;
			// Landscape keeps the left and right margins and splits the vertical crop evenly: top
			// 0.1 and bottom 0.3 give 0.2 at both edges, so the same total height is removed but
			// centred.
			cropTopLandscape = (cropTop + cropBottom) / 2;
			cropRightLandscape = cropRight;
			cropBottomLandscape = (cropTop + cropBottom) / 2;

		} else {
			cropLeftLandscape = cropLeft;
			cropTopLandscape = cropTop;
			cropRightLandscape = cropRight;
			cropBottomLandscape = cropBottom;
			// 由横屏裁剪值推算竖屏裁剪值
			cropLeftPortrait = (cropLeft + cropRight) / 2;
			cropTopPortrait = cropTop;
			cropRightPortrait = (cropLeft + cropRight) / 2;
			cropBottomPortrait = cropBottom;
		}
		if (LogUtil.debugEnabled) {
			LogUtil.debug("RecLog", "leftCroppedPort = " + cropLeftPortrait);
			LogUtil.debug("RecLog", "topCroppedPort = " + cropTopPortrait);
			LogUtil.debug("RecLog", "rightCroppedPort = " + cropRightPortrait);
			LogUtil.debug("RecLog", "bottomCroppedPort = " + cropBottomPortrait);
			LogUtil.debug("RecLog", "leftCroppedLand = " + cropLeftLandscape);
			LogUtil.debug("RecLog", "topCroppedLand = " + cropTopLandscape);
			LogUtil.debug("RecLog", "rightCroppedLand = " + cropRightLandscape);
			LogUtil.debug("RecLog", "bottomCroppedLand = " + cropBottomLandscape);
		}
	}

	public void setEglContext(EGLContext eglContext) {
		this.eglContext = eglContext;
	}

}
