/*
 * Plays a 400 ms full-screen flash-and-pop animation of a screenshot that was just taken, then
 * passes over to the result banner. setRecorderFile loads the image and starts the animation right
 * away. When the animation ends it hides its views, removes this window through
 * FloatWindowController and asks ScreenshotManager to show the result for the same file.
 */
package com.android.recorder.window;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.ImageLoader;
import com.android.recorder.settings.ScreenshotManager;

import tool.video.screen.recorder.R;

public class ScreenShotAnimationWindow extends RelativeLayout {

	private final WindowManager.LayoutParams windowParams;
	/**
	 * The file handed to ScreenshotManager.showResult when the animation ends.
	 */
	private RecorderFile recordFile;
	private AppCompatImageView shotImage;
	private RelativeLayout background;

	public ScreenShotAnimationWindow(Context context) {
		this(context, null);
	}

	public ScreenShotAnimationWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScreenShotAnimationWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		windowParams = new WindowManager.LayoutParams();
		initWindowParams();
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.animation_screenshot_layout, this);
		background = findViewById(R.id.rl_bg);
		shotImage = findViewById(R.id.shot_img);
	}

	private void initWindowParams() {
		windowParams.type = Build.VERSION.SDK_INT >= 26 ?
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Dims behind, but dimAmount 0 leaves the content behind it undarkened; the window never
		// takes focus, and outside touches pass through.
		windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowParams.format = PixelFormat.RGBA_8888;
		windowParams.dimAmount = 0.0f;
		// Covers the whole screen so the background flash fills it.
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	private void playAnimation() {
		// The value rises from 0 to 1 and falls back to 0, peaking halfway through the 400 ms.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f, 0f);
		valueAnimator.setDuration(400);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float progress = (float) valueAnimator.getAnimatedValue();
				background.setAlpha(progress);
				// For the first 200 ms the image stays at scale 0, so only the background flashes.
				// After that, scale = 0.8 + 0.2·sin(π − pπ): p = 1 gives 0.8, p = 0.5 gives 1.0,
				// and p = 0 gives 0.8 again. Alpha stays 1 while p ≥ 0.5, then fades as 2p.
				if (valueAnimator.getCurrentPlayTime() >= 200) {
					float scale = (float) (0.8f + (0.2f * Math.sin(Math.PI - progress * Math.PI)));
					shotImage.setScaleX(scale);
					shotImage.setScaleY(scale);
					shotImage.setAlpha(progress >= 0.5f ? 1f : 2 * progress);
				} else {
					shotImage.setScaleX(0);
					shotImage.setScaleY(0);
				}
			}
		});
		valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Hidden before removal so nothing from the last frame stays visible.
				background.setVisibility(GONE);
				shotImage.setVisibility(GONE);
				FloatWindowController.getInstance().removeScreenShotAnimation();
				ScreenshotManager.getInstance().showResult(recordFile);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		valueAnimator.start();
	}

	public WindowManager.LayoutParams getParams() {
		return windowParams;
	}

	/**
	 * Loads the image from the file path through ImageLoader.loadImageWithoutCache, then starts
	 * the animation.
	 */
	public void setRecorderFile(RecorderFile recordFile) {
		this.recordFile = recordFile;
		ImageLoader.loadImageWithoutCache(shotImage, recordFile.getPath());
		playAnimation();
	}
}
