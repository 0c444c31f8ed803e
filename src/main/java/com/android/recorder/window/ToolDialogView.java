/*
 * Builds a floating tools dialog that is added as a system overlay window. From it the user
 * toggles the camera preview, screenshot and brush overlays, or opens the audio, float-ball,
 * orientation and recording-mode actions. The constructor sizes the window for the current
 * rotation, inflates the layout, routes every clickable row to onClick, then loads switch states
 * from AppSettings. Each click saves the setting, asks FloatWindowController to show or remove
 * overlays, may post a FlagHolder event, and often closes the dialog through
 * removeRecordWindow(true). A configuration change resizes the window and hands the new params
 * back to the controller.
 */
package com.android.recorder.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.activity.ScreenRecordActivity;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.ActivityLauncher2;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.RecordSettings;
import com.android.recorder.view.SwitchButton;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import prisario.util.permission.CameraPermission;
import org.greenrobot.eventbus.EventBus;

import tool.video.screen.recorder.R;

/**
 * The view is its own click listener, so all row clicks go through one onClick that branches on
 * the view id.
 */
public class ToolDialogView extends RelativeLayout implements View.OnClickListener {
    private WindowManager.LayoutParams layoutParams;
    private AppCompatImageView cameraIcon;
    private TextView cameraTitle;
    private SwitchButton cameraSwitch;
    private AppCompatImageView screenshotIcon;
    private TextView screenshotTitle;
    private SwitchButton screenshotSwitch;
    private AppCompatImageView brushIcon;
    private TextView brushTitle;
    private SwitchButton brushSwitch;
    /**
     * Field initializers run after super(context), so getResources() is usable here, and both
     * colors are ready before the constructor body calls initViews().
     */
    private final int themeColor = getResources().getColor(R.color.theme_color);
    private final int subTextColor = getResources().getColor(R.color.setting_sub1_color);

    public ToolDialogView(Context context) {
        super(context);
        initLayoutParams();
        initViews();
        // initData must follow initViews, because the update methods read the switch, icon and
        // title fields that initViews assigns.
        initData();
    }

    // Settings may only be changed while the recorder is idle and not busy.
    private boolean canModifySettings() {
        // The refusal toast is shown here, so callers only need to skip their action on false.
        if (!RecordManager.getInstance().isIdle() || FloatWindowController.getInstance().isCountdownRunning()) {
            ToastUtils.show(getContext(), R.string.not_modify_when_recording);
            return false;
        }
        return true;
    }

    private void initLayoutParams() {
        this.layoutParams = new WindowManager.LayoutParams();
        // From API 26, TYPE_APPLICATION_OVERLAY is the overlay type apps are allowed to add; older
        // releases fall back to TYPE_SYSTEM_ALERT.
        this.layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // FLAG_NOT_FOCUSABLE is left out, so the window can take key focus and dispatchKeyEvent
        // receives Back. FLAG_DIM_BEHIND works with the dimAmount set below.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.gravity = Gravity.CENTER;
        int rotation = FloatWindowController.getInstance().getWindowManager().getDefaultDisplay().getRotation();
        // Rotations of 90 and 270 count as landscape; 0 and 180 take the wrap-content height path.
        setLayoutParamsSize(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        this.layoutParams.dimAmount = 0.7F;
    }

    private void initData() {
        updateCameraState();
        updateScreenshotState();
        updateBrushState();
        ((TextView) findViewById(R.id.audio_source)).setText(getResources().getString(RecordSettings.getAudioSourceLabel()));
        ((TextView) findViewById(R.id.orientation)).setText(RecordSettings.getOrientationLabel(AppSettings.getInstance().getOrientation()));
    }

    private void initViews() {
        // Inflating with this as the parent attaches the layout's children directly, so the
        // findViewById calls below search this view's own tree.
        LayoutInflater.from(getContext()).inflate(R.layout.tool_dialog_layout_2, this);
        findViewById(R.id.root).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.camera_layout).setOnClickListener(this);
        findViewById(R.id.screenshot_layout).setOnClickListener(this);
        findViewById(R.id.brush_layout).setOnClickListener(this);
        findViewById(R.id.audio_layout).setOnClickListener(this);
        findViewById(R.id.custom_float_ball_layout).setOnClickListener(this);
        findViewById(R.id.orientation_layout).setOnClickListener(this);

        // setRecordLayout only attaches this listener, so the three record modes are told apart in
        // onClick by their ids.
        setRecordLayout(findViewById(R.id.normal_record_layout));
        setRecordLayout(findViewById(R.id.region_record_layout));
        setRecordLayout(findViewById(R.id.timed_record_layout));

        this.cameraIcon = findViewById(R.id.camera_icon);
        this.cameraTitle = findViewById(R.id.camera_title);
        this.cameraSwitch = findViewById(R.id.camera_switch);
        this.cameraSwitch.setBackgroundColorChecked(themeColor);

        this.screenshotIcon = findViewById(R.id.screenshot_icon);
        this.screenshotTitle = findViewById(R.id.screenshot_title);
        this.screenshotSwitch = findViewById(R.id.screenshot_switch);
        this.screenshotSwitch.setBackgroundColorChecked(themeColor);

        this.brushIcon = findViewById(R.id.brush_icon);
        this.brushTitle = findViewById(R.id.brush_title);
        this.brushSwitch = findViewById(R.id.brush_switch);
        this.brushSwitch.setBackgroundColorChecked(themeColor);
    }

    private void setLayoutParamsSize(boolean isLandscape) {
        // Width is the screen width minus a 32dp margin on each side. For example, a 1080px-wide
        // screen at density 3 gives 96px per margin, so 1080 - 192 = 888px.
        this.layoutParams.width = ScreenUtils.getScreenWidth(getContext()) - DimenUtils.dp2px(getContext(), 32) * 2;
        // In landscape the height fills the screen minus the status bar and 16dp top and bottom.
        // At density 3, with a 1080px height and a 72px bar, that is 1080 - 72 - 96 = 912px.
        // Portrait uses -2, which is WRAP_CONTENT.
        this.layoutParams.height = isLandscape ? ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusBarHeight(getContext()) - DimenUtils.dp2px(getContext(), 16) * 2 : -2;
    }

    private void setRecordLayout(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Back or Home closes the dialog, but the event still goes on to super, so normal key
        // handling is not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            FloatWindowController.getInstance().removeRecordWindow(true);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The null check covers calls that arrive before initViews has assigned the views. The title
     * color is set to the sub-text color whatever the state; only the icon and switch follow the
     * saved flag.
     */
    public void updateBrushState() {
        if (this.brushSwitch != null) {
            boolean enabled = AppSettings.getInstance().isBrushEnabled();
            this.brushIcon.setSelected(enabled);
            this.brushTitle.setTextColor(this.subTextColor);
            this.brushSwitch.setSelected(enabled);
        }
    }

    public void updateCameraState() {
        if (this.cameraSwitch != null) {
            boolean enabled = AppSettings.getInstance().isCameraShow();
            this.cameraIcon.setSelected(enabled);
            this.cameraTitle.setTextColor(this.subTextColor);
            this.cameraSwitch.setSelected(enabled);
        }
    }

    public void updateScreenshotState() {
        if (this.screenshotSwitch != null) {
            boolean enabled = AppSettings.getInstance().isScreenShotShow();
            this.screenshotIcon.setSelected(enabled);
            this.screenshotTitle.setTextColor(this.subTextColor);
            this.screenshotSwitch.setSelected(enabled);
        }
    }

    /**
     * This returns the same object that setLayoutParamsSize changes in place, so a holder of it
     * sees later size changes.
     */
    public WindowManager.LayoutParams getParams() {
        return this.layoutParams;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on the root background and on close both fall to the final else and only close the
        // dialog.
        if (id != R.id.root && id != R.id.close) {
            if (id == R.id.camera_layout) {
                // Without camera permission, no setting changes; ScreenRecordActivity is started
                // with type 2 and the dialog closes.
                if (CameraPermission.hasPermission(getContext())) {
                    // The switch is flipped first and its new state is saved; updateCameraState
                    // then reloads the views from AppSettings, so the stored value is what is
                    // shown.
                    this.cameraSwitch.setSelected(!this.cameraSwitch.isSelected());
                    AppSettings.getInstance().setCameraShow(this.cameraSwitch.isSelected());
                    updateCameraState();
                    if (this.cameraSwitch.isSelected()) {
                        FloatWindowController.getInstance().showCameraPreview();
                        // Turning the camera on closes the dialog so the preview is visible.
                        // Turning it off only removes the preview and leaves the dialog open.
                        FloatWindowController.getInstance().removeRecordWindow(true);
                    } else {
                        FloatWindowController.getInstance().removeCameraPreview(true);
                    }
                    // FlagHolder is posted after each toggle of camera, screenshot or brush, so
                    // EventBus subscribers can refresh from the new settings.
                    EventBus.getDefault().post(new FlagHolder());
                } else {
                    ScreenRecordActivity.startByType(getContext(), 2);
                    FloatWindowController.getInstance().removeRecordWindow(true);
                }
            } else if (id == R.id.screenshot_layout) {
                this.screenshotSwitch.setSelected(!this.screenshotSwitch.isSelected());
                AppSettings.getInstance().setScreenShotShow(this.screenshotSwitch.isSelected());
                updateScreenshotState();
                // updateSideButton runs after the setting is saved, so it reads the new screenshot
                // value.
                FloatWindowController.getInstance().updateSideButton();
                if (this.screenshotSwitch.isSelected()) {
                    // The dialog closes only when screenshots are switched on; switching them off
                    // keeps it open.
                    FloatWindowController.getInstance().removeRecordWindow(true);
                }
                EventBus.getDefault().post(new FlagHolder());
            } else if (id == R.id.brush_layout) {
                this.brushSwitch.setSelected(!this.brushSwitch.isSelected());
                AppSettings.getInstance().setBrushEnabled(this.brushSwitch.isSelected());
                updateBrushState();
                // The shortcut is removed before the menu button is shown or removed, on both
                // paths of the brush toggle.
                FloatWindowController.getInstance().removeShortcut();
                if (this.brushSwitch.isSelected()) {
                    FloatWindowController.getInstance().showMenuButton(true);
                    FloatWindowController.getInstance().removeRecordWindow(true);
                } else {
                    FloatWindowController.getInstance().removeMenuButton(true);
                }
                EventBus.getDefault().post(new FlagHolder());
            } else if (id == R.id.audio_layout) {
                // Audio uses RecordManager.isEngineActive rather than canModifySettings, so it
                // follows its own rule. It shows the same refusal toast.
                if (RecordManager.getInstance().isEngineActive()) {
                    // After launching audio settings the dialog is closed. In the other case only
                    // the toast is shown and the dialog stays.
                    ActivityLauncher2.startAudioSettings(getContext(), true);
                    FloatWindowController.getInstance().removeRecordWindow(true);
                } else {
                    ToastUtils.show(getContext(), R.string.not_modify_when_recording);
                }
            } else if (id == R.id.custom_float_ball_layout) {
                if (canModifySettings()) {
                    ActivityLauncher2.startFloatBallSettings(getContext(), true);
                    FloatWindowController.getInstance().removeRecordWindow(true);
                }
            } else if (id == R.id.orientation_layout) {
                if (canModifySettings()) {
                    // The helper overlay is shown before the dialog is removed; both steps depend
                    // on canModifySettings returning true.
                    FloatWindowController.getInstance().showHelper();
                    FloatWindowController.getInstance().removeRecordWindow(true);
                }
            } else if (id == R.id.normal_record_layout) {
                if (canModifySettings()) {
                    // Normal recording starts ScreenRecordActivity with type 0, while the camera
                    // permission path above uses type 2.
                    ScreenRecordActivity.startByType(getContext(), 0);
                    FloatWindowController.getInstance().removeRecordWindow(true);
                }
            } else if (id == R.id.region_record_layout) {
                if (canModifySettings()) {
                    // Region recording only calls resetSensor on the controller and then closes
                    // the dialog.
                    FloatWindowController.getInstance().resetSensor();
                    FloatWindowController.getInstance().removeRecordWindow(true);
                }
            } else if (id == R.id.timed_record_layout) {
                if (canModifySettings()) {
                    // The duration picker is shown first; the dialog is removed after it.
                    new DurationPickerWindow(getContext()).show();
                    FloatWindowController.getInstance().removeRecordWindow(true);
                }
            }
        } else {
            FloatWindowController.getInstance().removeRecordWindow(true);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The width and height are recomputed from the new orientation; updateView then applies
        // the changed params to this window.
        setLayoutParamsSize(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        FloatWindowController.getInstance().updateView(this, this.layoutParams);
    }
}
