/*
 * Shows a square overlay window with a live camera preview that can be dragged, resized and
 * clipped to a circle. Dragging the window body moves it and saves its x/y through AppSettings.
 * Dragging the stretch handle changes the side length, clamps it, saves it and lays the preview
 * out again. Every change goes to FloatWindowController.updateView with the one shared
 * windowParams, and setCameraRotateAndSize then scales the content view to the camera's preview
 * aspect ratio. A control layer is hidden by a task posted on the main handler 3000 ms after the
 * last interaction, and each interaction reposts that task.
 */
package com.android.recorder.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.activity.EmptyActivity;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.camera.CameraProxy;
import com.android.recorder.view.camera.CameraTextureView;
import com.lb.library.DimenUtils;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;
import com.lb.library.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import tool.video.screen.recorder.R;

public class FloatCameraPreWindow extends RelativeLayout implements View.OnClickListener {

	/**
	 * The one params object that is sized, moved and passed to FloatWindowController on every
	 * update; getParams returns this same instance.
	 */
	private final WindowManager.LayoutParams windowParams;

	/**
	 * originX/originY hold the window position at ACTION_DOWN, clamped to at least 0; touchDown
	 * and current hold the raw screen coordinates at down and at the latest event, and a drag is
	 * the difference between them.
	 */
	private int originX;
	private int originY;
	private float touchDownX;
	private float touchDownY;
	private float currentX;
	private float currentY;
	/**
	 * Hides the control layer. Callers remove it before posting it again so only one delayed hide
	 * is pending.
	 */
	private final Runnable hideControlsTask;

	/**
	 * Read from the camera parameters the first time adjustPreviewLayout finds it null, then
	 * reused by later calls.
	 */
	private Camera.Size previewSize;
	private CameraProxy cameraProxy;
	private boolean roundCameraEnabled = false;
	private View contentView;
	private CameraTextureView cameraView;
	private RelativeLayout controlLayout;
	private AppCompatImageView shapeIcon;

	/**
	 * Side length in pixels of the square window; width and height are always set from it
	 * together.
	 */
	private int windowSize;
	private float lastTouchX;
	/**
	 * Half the width, so in round mode the outline radius turns the square into a circle.
	 */
	private float cornerRadius;

	public FloatCameraPreWindow(Context context) {
		this(context, null);
	}

	public FloatCameraPreWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatCameraPreWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The task reads controlLayout only when it runs, by which time initViews has assigned it.
		hideControlsTask = new Runnable() {
			@Override
			public void run() {
				controlLayout.setVisibility(GONE);
			}
		};
		windowParams = new WindowManager.LayoutParams();
		initWindowParams();
		initViews();
		setOnClickListener(this);
		MainHandler.getInstance().removeCallbacks(hideControlsTask);
		MainHandler.getInstance().postDelayed(hideControlsTask, 3000);
		int padding;
		// In round mode the padding scales with the side, e.g. a 450 px window gives (int)(450 *
		// 0.15) = 67 px; square mode uses a fixed 25 px.
		if (getRoundCameraEnable()) {
			padding = (int) (windowSize * 0.15);
		} else {
			padding = 25;
		}
		controlLayout.setPadding(padding, padding, padding, padding);
		// The outline uses the view's measured bounds, with radius 0 when square; setClipToOutline
		// then clips the children to that shape.
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setRoundRect(new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()),
						roundCameraEnabled ? cornerRadius : 0f);
			}
		});
		setClipToOutline(true);
	}

	private void initWindowParams() {
		// Overlay window type on API 26 and above, system alert type below it.
		windowParams.type = Build.VERSION.SDK_INT >= 26 ?
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// The window never takes key focus, and touches outside its bounds go to the windows
		// behind it.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowParams.format = PixelFormat.RGBA_8888;
		// Top-left gravity makes x and y offsets from the screen's top-left corner, the same frame
		// as the raw touch coordinates used for dragging.
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		updateWindowSize();
		// A saved value of -1 means no position was stored, so the window starts at 0.
		windowParams.x = AppSettings.getInstance().getCameraWindowX() == -1 ? 0 : AppSettings.getInstance().getCameraWindowX();
		windowParams.y = AppSettings.getInstance().getCameraWindowY() == -1 ? 0 : AppSettings.getInstance().getCameraWindowY();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.float_camera_pre_layout, this);
		contentView = findViewById(R.id.content);
		cameraView = findViewById(R.id.camera_view);
		// The preview is laid out only once the texture exists; false skips the display
		// orientation update here.
		cameraView.setSurfaceTextureListenerEx(new CameraTextureView.SurfaceTextureListenerEx() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				// 设置相机样式形状和旋转
				setCameraRotateAndSize(false);
			}
		});
		// Starts in square mode; the icon's selected state below mirrors this flag.
		setRoundCameraEnable(false);
		cameraProxy = cameraView.getCameraProxy();
		controlLayout = findViewById(R.id.control);
		findViewById(R.id.camera_shape).setOnClickListener(this);
		shapeIcon = findViewById(R.id.camera_shape_icon);
		shapeIcon.setSelected(getRoundCameraEnable());
		findViewById(R.id.camera_switch).setOnClickListener(this);
		findViewById(R.id.camera_close).setOnClickListener(this);
		// Only horizontal movement on the handle resizes, and the window stays square.
		findViewById(R.id.camera_stretching).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// 当开始拖动的时候去掉销毁任务即可
						MainHandler.getInstance().removeCallbacks(hideControlsTask);
						lastTouchX = event.getRawX();
						break;
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_UP:
						// 当结束拖动的时候继续发送销毁任务
						MainHandler.getInstance().postDelayed(hideControlsTask, 3000);
						float touchX = event.getRawX();
						// Delta since the previous event; lastTouchX is updated afterwards so the
						// deltas add up, e.g. a 300 px side dragged 40 px right becomes 340 px.
						int moveX = (int) (touchX - lastTouchX);

						windowSize += moveX;
						// Clamps between 80 dp and the screen width, e.g. on a 1080 px wide screen
						// a side of 1200 becomes 1080.
						windowSize = Math.min(ScreenUtils.getScreenWidth(getContext()), Math.max(DimenUtils.dp2px(getContext(), 80), windowSize));
						// Only the final ACTION_UP also refreshes the camera display orientation;
						// moves only resize.
						applyWindowSize(event.getAction() == MotionEvent.ACTION_UP);
						lastTouchX = touchX;
						break;
				}
				return true;
			}
		});
	}

	/**
	 * Reads the saved side, falling back to 150 dp when it is -1, and sets params and radius from
	 * it without pushing them to the window.
	 */
	private void updateWindowSize() {
		windowSize = AppSettings.getInstance().getCameraWidth();
		if (windowSize == -1) {
			windowSize = DimenUtils.dp2px(getContext(), 150);
		}
		windowParams.width = windowSize;
		windowParams.height = windowSize;
		cornerRadius = windowParams.width / 2f;
	}

	/**
	 * Sizes contentView so the preview covers the square at the camera's aspect ratio, letting the
	 * longer side overflow and be clipped. Example in portrait: preview 1280x720 in a 450 px
	 * window gives width 450 and height (int)(450 * 1280 / 720) = 800.
	 */
	private void adjustPreviewLayout(Context context, int displayRotation) {
		// With no open camera there is no preview size to read, so the layout is left unchanged.
		if (cameraProxy.getCamera() == null) {
			return;
		}
		if (previewSize == null) {
			previewSize = cameraProxy.getCamera().getParameters().getPreviewSize();
		}
		if (previewSize == null) {
			return;
		}
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		// Portrait only when the rotation is neither 90 nor 270 and the screen is no wider than it
		// is tall.
		boolean isPortrait = (displayRotation != Surface.ROTATION_90
				&& displayRotation != Surface.ROTATION_270
				&& (ScreenUtils.getScreenWidth(context)
				<= ScreenUtils.getScreenHeight(context)));
		int width = previewSize.width;
		int height = previewSize.height;
		if (isPortrait) {
			if (width >= height) {
				params.width = windowParams.width;
				params.height = (int) (windowParams.height * ((float) width / height));
			} else {
				params.width = (int) (windowParams.width * ((float) height / width));
				params.height = windowParams.height;
			}
		} else {
			if (width >= height) {
				params.height = windowParams.height;
				params.width = (int) (windowParams.height * ((float) width / height));
			} else {
				params.height = (int) (windowParams.width * ((float) height / width));
				params.width = windowParams.width;
			}
		}
		contentView.setLayoutParams(params);
	}

	private void updateWindowPosition() {
		// New position = start position + finger displacement since ACTION_DOWN; it is saved on
		// every move.
		windowParams.x = (int) (originX + currentX - touchDownX);
		windowParams.y = (int) (originY + currentY - touchDownY);
		AppSettings.getInstance().setCameraWindowX(windowParams.x);
		AppSettings.getInstance().setCameraWindowY(windowParams.y);
		FloatWindowController.getInstance().updateView(this, windowParams);
	}

	private void applyWindowSize(boolean requestCamera) {
		windowParams.width = windowSize;
		windowParams.height = windowSize;
		cornerRadius = windowParams.width / 2f;
		// Saved so that updateWindowSize restores this size for the next window.
		AppSettings.getInstance().setCameraWidth(windowSize);
		FloatWindowController.getInstance().updateView(this, windowParams);
		// 设置形状等相机旋转数据的设置
		setCameraRotateAndSize(requestCamera);
		// Recomputed because the round-mode padding depends on the new windowSize.
		int padding;
		if (getRoundCameraEnable()) {
			padding = (int) (windowSize * 0.15);
		} else {
			padding = 25;
		}
		controlLayout.setPadding(padding, padding, padding, padding);
	}

	public WindowManager.LayoutParams getParams() {
		return windowParams;
	}

	public boolean getRoundCameraEnable() {
		return roundCameraEnabled;
	}

	@Override
	public void onClick(View view) {
		// Toggles round mode and recomputes the padding for the new mode.
		if (view.getId() == R.id.camera_shape) {
			MainHandler.getInstance().removeCallbacks(hideControlsTask);
			MainHandler.getInstance().postDelayed(hideControlsTask, 3000);
			setRoundCameraEnable(!getRoundCameraEnable());
			shapeIcon.setSelected(getRoundCameraEnable());
			int padding;
			if (getRoundCameraEnable()) {
				padding = (int) (windowSize * 0.15);
			} else {
				padding = 25;
			}
			controlLayout.setPadding(padding, padding, padding, padding);
		} else if (view.getId() == R.id.camera_switch) {
			MainHandler.getInstance().removeCallbacks(hideControlsTask);
			MainHandler.getInstance().postDelayed(hideControlsTask, 3000);
			// Starts EmptyActivity, switches to the other camera and restarts the preview on the
			// existing texture.
			EmptyActivity.start(getContext());
			cameraProxy.switchCamera();
			cameraProxy.startPreview(cameraView.getSurfaceTexture());
		} else if (view.getId() == R.id.camera_close) {
			MainHandler.getInstance().removeCallbacks(hideControlsTask);
			MainHandler.getInstance().postDelayed(hideControlsTask, 3000);
			// Removes the preview, saves the camera as hidden, calls handleRecordAction(1) and
			// posts FlagHolder to EventBus subscribers.
			FloatWindowController.getInstance().removeCameraPreview(true);
			AppSettings.getInstance().setCameraShow(false);
			FloatWindowController.getInstance().handleRecordAction(1);
			EventBus.getDefault().post(new FlagHolder());
		} else {
			// A tap on the window body (see onTouchEvent) toggles the controls; showing them
			// restarts the hide timer.
			if (controlLayout.getVisibility() == VISIBLE) {
				controlLayout.setVisibility(GONE);
			} else {
				controlLayout.setVisibility(VISIBLE);
				MainHandler.getInstance().removeCallbacks(hideControlsTask);
				MainHandler.getInstance().postDelayed(hideControlsTask, 3000);
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The size is read again from settings and pushed to the window before the preview is laid
		// out with a fresh display orientation.
		updateWindowSize();
		FloatWindowController.getInstance().updateView(this, windowParams);
		// 手机横竖屏切换的时候也要设置预览方向
		setCameraRotateAndSize(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Clamped to 0 so a drag from a negative saved position starts from the screen
				// edge.
				originX = Math.max(0, windowParams.x);
				originY = Math.max(0, windowParams.y);
				touchDownX = event.getRawX();
				touchDownY = event.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				currentX = event.getRawX();
				currentY = event.getRawY();
				updateWindowPosition();
				break;

			case MotionEvent.ACTION_UP:
				currentX = event.getRawX();
				currentY = event.getRawY();
				// Movement over 15 px on either axis counts as a drag; anything smaller is a tap,
				// and performClick reaches onClick through the listener set in the constructor.
				if (Math.abs(currentX - touchDownX) > 15 || Math.abs(currentY - touchDownY) > 15) {
					break;
				}
				performClick();
				break;
		}

		// Returning true on every action keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * requestCamera also updates the camera's display orientation before the layout. On any
	 * exception it logs, starts EmptyActivity and releases and reopens the camera; a failure
	 * during that restart is only logged.
	 */
	public void setCameraRotateAndSize(boolean requestCamera) {
		try {
			int displayRotation = FloatWindowController.getInstance().getWindowManager().getDefaultDisplay().getRotation();
			if (requestCamera) {
				LogUtil.debug("AlexLog", "Camera rotate " + displayRotation);
				LogUtil.info("AlexLog", "Camera rotate " + displayRotation);
				cameraProxy.updateDisplayOrientation();
			}
			adjustPreviewLayout(getContext(), displayRotation);
		} catch (Exception e) {
			LogUtil.debug("AlexLog", "setCameraRotateAndSize Error");
			LogUtil.error("AlexLog", e);
			try {
				EmptyActivity.start(getContext());
				cameraProxy.releaseCamera();
				cameraProxy.openCamera();
			} catch (Exception exception) {
				LogUtil.debug("AlexLog", "setCameraRotateAndSize Error, Restart  Error");
			}
		}
	}

	/**
	 * invalidateOutline makes the outline provider run again, so the new radius is applied.
	 */
	public void setRoundCameraEnable(boolean roundCameraEnable) {
		this.roundCameraEnabled = roundCameraEnable;
		// 提交形状的转变
		invalidateOutline();
	}

}
