/*
 * Draws a fixed 48dp floating camera button with its own position and direction stored in the
 * screenshot fields of AppSettings. Clicking it closes the controller's record window and starts
 * ScreenRecordActivity with type 1. Dropping it on the trash turns the screenshot setting off,
 * removes the button, sends action 0 to the controller and posts a FlagHolder event.
 */
package com.android.recorder.window.button;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.activity.ScreenRecordActivity;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;

import tool.video.screen.recorder.R;
import org.greenrobot.eventbus.EventBus;

public class ScreenshotButtonWindow extends BaseButtonWindow {

    public ScreenshotButtonWindow(Context context) {
        super(context);
        initViews();
    }

    private int buttonWidth;
    private int buttonHeight;

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.screen_shot_btn_layout, this);
        AppCompatImageView cameraIcon = findViewById(R.id.img_click);
        cameraIcon.setImageResource(R.drawable.vector_camera);
        // Tints the camera drawable white.
        cameraIcon.setColorFilter(Color.WHITE);
    }

    @Override
    public void initSize() {
        // The size is fixed at 48dp and does not follow the float-ball size setting.
        buttonWidth = DimenUtils.dp2px(getContext(), 48);
        buttonHeight = DimenUtils.dp2px(getContext(), 48);
        super.initSize();
    }

    @Override
    public float getAnimationAlpha() {
        // Uses a fixed half alpha, unlike the record button, which follows recording state and the
        // alpha setting.
        return 0.5f;
    }

    @Override
    public int getAnimationTranslation() {
        return DimenUtils.dp2px(getContext(), 12);
    }

    @Override
    public int getDefaultXY() {
        // The default position is 40% of the screen height minus one button height, above the
        // record button's default of half the height.
        return (int) (ScreenUtils.getScreenHeight(getContext()) * 0.4f) - buttonHeight;
    }

    @Override
    public int getDirection() {
        return AppSettings.getInstance().getShotDirection();
    }

    @Override
    public int getWindowHeight() {
        return buttonHeight;
    }

    @Override
    public int getWindowWidth() {
        return buttonWidth;
    }

    @Override
    public int getWindowX() {
        return AppSettings.getInstance().getShotX();
    }

    @Override
    public int getWindowY() {
        return AppSettings.getInstance().getShotY();
    }

    @Override
    public void saveDirection() {
        AppSettings.getInstance().setShotDirection(direction);
    }

    @Override
    public void saveX() {
        AppSettings.getInstance().setShotX(params.x);
    }

    @Override
    public void saveY() {
        AppSettings.getInstance().setShotY(params.y);
    }

    @Override
    public void onDroppedOnTrash() {
        AppSettings.getInstance().setScreenShotShow(false);
        FloatWindowController.getInstance().removeBottomButton(true);
        FloatWindowController.getInstance().handleRecordAction(0);
        EventBus.getDefault().post(new FlagHolder());
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while an animation runs or the button is hiding.
        if (animating || hiding) {
            return;
        }
        cancelAnimation();
        // Removes the record window before the activity starts.
        FloatWindowController.getInstance().removeRecordWindow(false);
        ScreenRecordActivity.startByType(getContext(), 1);
        super.onClick(v);
    }
}
