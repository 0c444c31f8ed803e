/*
 * Shows a four-slot floating pop-up menu next to an anchor rectangle. `updatePosition` fills the
 * slots from `RecordManager` state. When not idle they hold stop, pause/play and two secondary
 * tools; when idle, start and three primary tools. Each icon's String tag names its action.
 * `onClick` maps the tapped item container to its icon, and `onMenuItemClick` switches on that
 * tag, so tags written in `updatePosition` and `setMenuIcon` drive every tap. `animateExpand`
 * reveals the menu by setting the content block's height, and window moves go through
 * `FloatWindowController.updateView`.
 */
package com.android.recorder.window;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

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

public class RecordMenuView extends FrameLayout implements View.OnClickListener {

    private final int menuWidth;
    private final int menuHeight;
    /**
     * Window params are mutated in place by `updatePosition` and exposed through `getParams`.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * This inner block is what `updatePosition` re-anchors by gravity and `animateExpand` resizes.
     */
    private View contentView;
    private AppCompatImageView icon1;
    private AppCompatImageView icon2;
    private AppCompatImageView icon3;
    private AppCompatImageView icon4;

    public RecordMenuView(Context context) {
        super(context);
        menuWidth = getResources().getDimensionPixelSize(R.dimen.record_menu_window_view_width);
        menuHeight = getResources().getDimensionPixelSize(R.dimen.record_menu_window_view_height);
        initViews();
        initLayoutParams();
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // `FLAG_NOT_TOUCH_MODAL` sends touches outside the menu to the windows behind it;
        // `FLAG_NOT_FOCUSABLE` keeps key focus away.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = menuWidth;
        layoutParams.height = menuHeight;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.window_view_record_menu, this);
        findViewById(R.id.item_1).setOnClickListener(this);
        findViewById(R.id.item_2).setOnClickListener(this);
        findViewById(R.id.item_3).setOnClickListener(this);
        findViewById(R.id.item_4).setOnClickListener(this);
        contentView = findViewById(com.prisario.ffmpegtrimlib.R.id.content);
        icon1 = findViewById(R.id.icon_1);
        icon2 = findViewById(R.id.icon_2);
        icon3 = findViewById(R.id.icon_3);
        icon4 = findViewById(R.id.icon_4);
    }

    /**
     * The tag must be a String set by `updatePosition`. An icon that was never tagged has a null
     * tag, and a switch on a null String throws `NullPointerException`, so `updatePosition` has to
     * run before the first tap. Unknown tags fall through and do nothing.
     */
    private void onMenuItemClick(AppCompatImageView view) {
        String type = (String) view.getTag();
        switch (type) {
            case "tools":
                FloatWindowController.getInstance().showRecordWindow();
                break;
            case "home":
                if (StoragePermission.hasPermission(getContext())) {
                    ActivityLauncher.openPageFromShortcut("home");
                }
                break;
            case "settings":
                if (StoragePermission.hasPermission(getContext())) {
                    ActivityLauncher.openPageFromShortcut("Settings");
                }
                break;
            case "screenshot":
                ScreenRecordActivity.startByType(getContext(), 1);
                break;
            case "brush":
                if (FloatWindowController.getInstance().hasShortcutWindow()) {
                    FloatWindowController.getInstance().removeShortcut();
                    FloatWindowController.getInstance().refreshMenu();
                } else {
                    FloatWindowController.getInstance().showShortcut();
                    FloatWindowController.getInstance().removeMenuButton(false);
                }
                break;
            case "camera":
                if (CameraPermission.hasPermission(getContext())) {
                    boolean cameraShow = !AppSettings.getInstance().isCameraShow();
                    AppSettings.getInstance().setCameraShow(cameraShow);
                    if (cameraShow) {
                        FloatWindowController.getInstance().showCameraPreview();
                    } else {
                        FloatWindowController.getInstance().removeCameraPreview(true);
                    }
                } else {
                    ScreenRecordActivity.startByType(getContext(), 2);
                }
                EventBus.getDefault().post(new FlagHolder());
                break;
            // Start is ignored while a countdown runs, so it cannot be requested twice.
            case "Start":
                if (FloatWindowController.getInstance().isCountdownRunning()) {
                    return;
                }
                ScreenRecordActivity.startByType(getContext(), 0);
                break;
            // Pause and Play share one branch. The action follows the live `isRecording` state,
            // and afterwards the image and tag are swapped so the slot advertises the next action.
            case "Pause":
            case "Play":
                if (RecordManager.getInstance().canRecordNow()) {
                    if (RecordManager.getInstance().isRecording()) {
                        RecordManager.getInstance().pause();
                        view.setImageResource(R.drawable.ic_play);
                        view.setTag("Play");
                    } else {
                        RecordManager.getInstance().resume();
                        view.setImageResource(R.drawable.ic_pause);
                        view.setTag("Pause");
                    }
                }
                break;
            case "Stop":
                RecordManager.getInstance().stopRecordingWithTip(getContext().getString(R.string.record_video_tip));
                break;
        }
    }

    /**
     * The tag is always set, even for names with no icon case, such as the built-in start and stop
     * names. Those keep their previous image.
     */
    private void setMenuIcon(AppCompatImageView view, String name) {
        view.setTag(name);
        switch (name) {
            case "tools":
                view.setImageResource(R.drawable.ic_record_tool);
                break;
            case "brush":
                view.setImageResource(R.drawable.ic_record_brush);
                break;
            case "camera":
                view.setImageResource(R.drawable.ic_camera_float_menu);
                break;
            case "screenshot":
                view.setImageResource(R.drawable.ic_screenshot_float_menu);
                break;
            case "home":
                view.setImageResource(R.drawable.ic_record_home);
                break;
            case "settings":
                view.setImageResource(R.drawable.ic_record_setting);
                break;

        }
    }

    /**
     * Changes only the content block's height; the window size stays `menuWidth` by `menuHeight`.
     */
    private void setContentHeight(int height) {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.height = height;
        contentView.setLayoutParams(params);
    }

    /**
     * `x`, `y`, `w` and `h` describe the anchor rectangle; `position` chooses the horizontal
     * alignment against it.
     */
    public void updatePosition(int x, int y, int w, int h, int position) {
        boolean paused = RecordManager.getInstance().isPaused();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        int bottom = y + h;
        // open upwards when there is room above the anchor, otherwise downwards
        if (bottom >= layoutParams.height) {
            // Example: with a 400 px menu and an anchor at y=600, h=100, bottom is 700 ≥ 400, so
            // the window y is 300 and its bottom lines up with the anchor's bottom. An anchor at
            // y=50 gives a bottom of 150 < 400, so the menu opens downward from y=50.
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.y = bottom - layoutParams.height;
            // "Not idle" includes paused recordings, which is why the paused flag picks Play or
            // Pause here.
            if (!RecordManager.getInstance().isIdle()) {
                icon4.setImageResource(R.drawable.ic_stop);
                icon4.setTag("Stop");
                icon3.setImageResource(paused ? R.drawable.ic_play : R.drawable.ic_pause);
                icon3.setTag(paused ? "Play" : "Pause");
                // The secondary list must hold at least two names and the primary list three;
                // otherwise `get` throws `IndexOutOfBoundsException`.
                setMenuIcon(icon2, FloatWindowController.getInstance().getSecondaryToolNames().get(0));
                setMenuIcon(icon1, FloatWindowController.getInstance().getSecondaryToolNames().get(1));
            } else {
                icon4.setImageResource(R.drawable.ic_start);
                icon4.setTag("Start");
                setMenuIcon(icon3, FloatWindowController.getInstance().getPrimaryToolNames().get(0));
                setMenuIcon(icon2, FloatWindowController.getInstance().getPrimaryToolNames().get(1));
                setMenuIcon(icon1, FloatWindowController.getInstance().getPrimaryToolNames().get(2));
            }
        } else {
            // Opening downward reverses the slot order: start or stop goes to `icon1` instead of
            // `icon4`.
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.y = y;
            if (!RecordManager.getInstance().isIdle()) {
                icon1.setImageResource(R.drawable.ic_stop);
                icon1.setTag("Stop");
                icon2.setImageResource(paused ? R.drawable.ic_play : R.drawable.ic_pause);
                icon2.setTag(paused ? "Play" : "Pause");
                setMenuIcon(icon3, FloatWindowController.getInstance().getSecondaryToolNames().get(0));
                setMenuIcon(icon4, FloatWindowController.getInstance().getSecondaryToolNames().get(1));
            } else {
                icon1.setImageResource(R.drawable.ic_start);
                icon1.setTag("Start");
                setMenuIcon(icon2, FloatWindowController.getInstance().getPrimaryToolNames().get(0));
                setMenuIcon(icon3, FloatWindowController.getInstance().getPrimaryToolNames().get(1));
                setMenuIcon(icon4, FloatWindowController.getInstance().getPrimaryToolNames().get(2));
            }
        }
        // The layout params are set again so the gravity change is laid out.
        contentView.setLayoutParams(lp);
        // 0 pins the menu to the left edge, 1 and 3 center it on the anchor, and 2 aligns its
        // right edge with the anchor's. Every value is clamped to at least 0. Example with x=500,
        // w=100 and a 200 px menu: cases 1 and 3 give 450, case 2 gives 400. Any other value keeps
        // the previous x.
        switch (position) {
            case 0:
                layoutParams.x = 0;
                break;
            case 1:
                layoutParams.x = (int) Math.max(0, x + w / 2f - menuWidth / 2f);
                break;
            case 2:
                layoutParams.x = Math.max(0, x + w - menuWidth);
                break;
            case 3:
                layoutParams.x = (int) Math.max(0, x + w / 2f - menuWidth / 2f);
                break;
        }
        FloatWindowController.getInstance().updateView(this, layoutParams);
    }

    public WindowManager.LayoutParams getParams() {
        return layoutParams;
    }

    /**
     * Animates the content height from `menuWidth` to `menuHeight` over 10 ms. The menu is made
     * visible on each frame, and the end and cancel callbacks both settle the height at
     * `menuHeight`.
     */
    public void animateExpand() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(menuWidth, menuHeight);
        valueAnimator.setDuration(10);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibility(View.VISIBLE);
                setContentHeight(((Integer) animation.getAnimatedValue()));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setContentHeight(menuWidth);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setContentHeight(menuHeight);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setContentHeight(menuHeight);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    @Override
    public void onClick(View v) {
        // Every tap refreshes the main button and its touch handling before the item's own action.
        FloatWindowController.getInstance().updateMainButton();
        FloatWindowController.getInstance().refreshMainButtonTouch();
        int id = v.getId();
        if (id == R.id.item_1) {
            onMenuItemClick(icon1);
        } else if (id == R.id.item_2) {
            onMenuItemClick(icon2);
        } else if (id == R.id.item_3) {
            onMenuItemClick(icon3);
        } else if (id == R.id.item_4) {
            onMenuItemClick(icon4);
        }
    }
}
