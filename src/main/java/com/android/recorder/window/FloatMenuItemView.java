/*
 * Shows one entry of a floating overlay menu as its own small square window. `setIndex` chooses
 * which child icon in the inflated layout becomes visible and which action `onClick` runs.
 * `showAt` and `updateLayoutPosition` move the window by changing the shared `params` (also
 * returned by `getParams`) and handing them to `FloatWindowController.updateView`. The item is
 * built off-screen and hidden, and its pause/play icon is synced with `RecordManager`. Taps mostly
 * forward to `FloatWindowController`, `RecordManager`, `ActivityLauncher` or
 * `ScreenRecordActivity`.
 */
package com.android.recorder.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.activity.ScreenRecordActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.settings.ActivityLauncher;
import com.android.recorder.settings.AppSettings;

import prisario.util.permission.CameraPermission;
import prisario.util.permission.StoragePermission;
import org.greenrobot.eventbus.EventBus;

import tool.video.screen.recorder.R;

public class FloatMenuItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Selects both the visible icon and the `onClick` action; it stays 0, the start-recording
     * action, until `setIndex` changes it.
     */
    private int index = 0;
    private final int itemWidth;
    private final int itemHeight;
    private WindowManager.LayoutParams params;
    private AppCompatImageView pauseIcon;

    public FloatMenuItemView(Context context) {
        super(context);
        // Width and height both come from the same dimension, so the item window is always square.
        itemWidth = getResources().getDimensionPixelSize(R.dimen.float_window_menu_item_size);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.float_window_menu_item_size);
        initViews();
        initLayoutParams();
        // This needs `pauseIcon`, so `initViews` must run before it.
        setPlaying(RecordManager.getInstance().isRecording());
        setVisibility(GONE);
    }

    private void initLayoutParams() {
        params = new WindowManager.LayoutParams();
        // API 26 and above use `TYPE_APPLICATION_OVERLAY`, because `TYPE_PHONE` is deprecated for
        // app overlays from then on; older releases keep `TYPE_PHONE`.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // `FLAG_NOT_FOCUSABLE` leaves key input with whatever is behind the item;
        // `FLAG_LAYOUT_NO_LIMITS` lets the window sit at the negative start position below.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = itemWidth;
        params.height = itemHeight;
        params.dimAmount = 0.5f;
        // The item starts at (-200, -200), off the top-left corner, until `showAt` places it.
        params.x = -200;
        params.y = -200;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.normal_item_layout, this);
        pauseIcon = findViewById(R.id.pause);
        // The listener sits on the layout root, so a tap anywhere inside the item reaches
        // `onClick`.
        findViewById(com.prisario.ffmpegtrimlib.R.id.rl_root).setOnClickListener(this);
    }

    /**
     * `show` only toggles visibility. The position is pushed only when showing, so hiding leaves
     * the last `params` in place.
     */
    public void showAt(boolean show, float rawX, float rawY, float toX, float toY) {
        int width = this.itemWidth;
        int height = this.itemHeight;

        // center the item on the target point
        toX -= width / 2f;
        // Example: with a 48 px item and target (300, 500), the window's top-left becomes (276,
        // 476).
        toY -= height / 2f;
        setVisibility(show ? VISIBLE : GONE);
        if (show) {
            // The casts truncate any half-pixel left over from an odd item size.
            updateLayoutPosition((int) toX, (int) toY);
        }
    }

    /**
     * The icon shows what the next tap will do: pause while recording, play otherwise.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            pauseIcon.setImageResource(R.drawable.ic_pause);
        } else {
            pauseIcon.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * `params` is changed in place, so the object returned by `getParams` always shows the latest
     * position.
     */
    public void updateLayoutPosition(int x, int y) {
        params.x = x;
        params.y = y;
        FloatWindowController.getInstance().updateView(this, params);
    }

    public int getIndex() {
        return index;
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    @Override
    public void onClick(View v) {
        // Every tap refreshes the main button and its touch handling first, whatever the index.
        FloatWindowController.getInstance().updateMainButton();
        FloatWindowController.getInstance().refreshMainButtonTouch();
        switch (index) {
            case 0:
                // A tap during a running countdown is ignored, so no second start request is made.
                if (FloatWindowController.getInstance().isCountdownRunning()) {
                    return;
                }
                ScreenRecordActivity.startByType(getContext(), 0);
                break;
            case 1:
                FloatWindowController.getInstance().showRecordWindow();
                break;
            case 2:
                // Without storage permission the home and settings entries do nothing beyond the
                // main-button refresh.
                if (StoragePermission.hasPermission(getContext())) {
                    ActivityLauncher.openPageFromShortcut("home");
                }
                break;
            case 3:
                if (StoragePermission.hasPermission(getContext())) {
                    ActivityLauncher.openPageFromShortcut("Settings");
                }
                break;
            case 4:
                // Pause or resume depends on the live `isRecording` state, not on the icon. The
                // icon is then set to match the new state.
                if (RecordManager.getInstance().canRecordNow()) {
                    if (RecordManager.getInstance().isRecording()) {
                        RecordManager.getInstance().pause();
                        setPlaying(false);
                    } else {
                        RecordManager.getInstance().resume();
                        setPlaying(true);
                    }
                }
                break;
            case 5:
                RecordManager.getInstance().stopRecordingWithTip(getContext().getString(R.string.record_video_tip));
                break;
            case 6:
                // Brush toggles the shortcut window. It either removes the window and refreshes
                // the menu, or shows it and removes the menu button.
                if (FloatWindowController.getInstance().hasShortcutWindow()) {
                    FloatWindowController.getInstance().removeShortcut();
                    FloatWindowController.getInstance().refreshMenu();
                } else {
                    FloatWindowController.getInstance().showShortcut();
                    FloatWindowController.getInstance().removeMenuButton(false);
                }
                break;
            case 7:
                if (CameraPermission.hasPermission(getContext())) {
                    // Flips the stored camera setting, then shows or removes the preview to match.
                    boolean cameraShow = !AppSettings.getInstance().isCameraShow();
                    AppSettings.getInstance().setCameraShow(cameraShow);
                    if (cameraShow) {
                        FloatWindowController.getInstance().showCameraPreview();
                    } else {
                        FloatWindowController.getInstance().removeCameraPreview(true);
                    }
                } else {
                    // Without camera permission the setting is left untouched, and
                    // `ScreenRecordActivity` is started with type 2.
                    ScreenRecordActivity.startByType(getContext(), 2);
                }
                // `FlagHolder` is posted in both permission branches.
                EventBus.getDefault().post(new FlagHolder());
                break;
            case 8:
                ScreenRecordActivity.startByType(getContext(), 1);
                break;
        }
    }

    /**
     * Indices outside 0–8 leave `id` at -1, so no icon is revealed and `onClick` only does the
     * main-button refresh.
     */
    public void setIndex(int index) {
        this.index = index;
        int id = -1;
        switch (index) {
            case 0:
                id = com.prisario.ffmpegtrimlib.R.id.start;
                break;
            case 1:
                id = R.id.tool;
                break;
            case 2:
                id = com.prisario.ffmpegtrimlib.R.id.home;
                break;
            case 3:
                id = R.id.setting;
                break;
            case 4:
                id = R.id.pause;
                break;
            case 5:
                id = com.prisario.ffmpegtrimlib.R.id.stop;
                break;
            case 6:
                id = R.id.brush;
                break;
            case 7:
                id = R.id.camera;
                break;
            case 8:
                id = R.id.screenshot;
                break;
        }
        // Icons are only ever made visible here, never hidden, so calling this twice with
        // different indices leaves two icons showing.
        if (id != -1) {
            findViewById(id).setVisibility(VISIBLE);
        }
    }
}
