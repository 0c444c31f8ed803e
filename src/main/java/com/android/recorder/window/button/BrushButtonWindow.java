/*
 * Shows a 48dp floating button with a white brush icon and ties the movable window logic of
 * BaseButtonWindow to the brush entries in AppSettings. The base class reads the window's size,
 * position and edge through the getters here and writes them back through the save methods from
 * its own direction and params fields. A click hides the record window and menu button and shows
 * the shortcut; dropping the button on the trash turns the brush off.
 */
package com.android.recorder.window.button;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.recorder.event.FlagHolder;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.DimenUtils;
import com.lb.library.MainHandler;
import com.lb.library.ScreenUtils;
import com.lb.library.task.TaskScheduler;

import org.greenrobot.eventbus.EventBus;
import tool.video.screen.recorder.R;

/**
 * Floating brush button. Its position, edge and enabled state are kept in AppSettings under the
 * brush keys.
 */
public class BrushButtonWindow extends BaseButtonWindow {
    private int buttonWidth;
    private int buttonHeight;

    public BrushButtonWindow(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.screen_shot_btn_layout, this);
        ImageView animView = findViewById(R.id.img_click);
        animView.setImageResource(R.drawable.vector_brush);
        // -1 is the colour int with every bit set, opaque white, which tints the icon.
        animView.setColorFilter(-1);
    }

    /**
     * This runs from the base constructor before this class's constructor body, which is why the
     * size fields have no initializers.
     */
    @Override
    public void initSize() {
        buttonWidth = DimenUtils.dp2px(getContext(), 48f);
        buttonHeight = DimenUtils.dp2px(getContext(), 48f);
        // The size fields are set before super.initSize, so anything it reads through
        // getWindowWidth and getWindowHeight already sees 48dp.
        super.initSize();
    }

    @Override
    public float getAnimationAlpha() {
        return 0.5f;
    }

    @Override
    public int getAnimationTranslation() {
        return DimenUtils.dp2px(getContext(), 12f);
    }

    @Override
    public int getDefaultXY() {
        // Used as the default for both x and y. For example, with a 2000 px screen height and a
        // 144 px button (48dp at 3x), the result is 856.
        return (int) (ScreenUtils.getScreenHeight(getContext()) * .5f) - buttonHeight;
    }

    @Override
    public int getDirection() {
        return AppSettings.getInstance().getBrushDirection();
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
        return AppSettings.getInstance().getBrushX();
    }

    @Override
    public int getWindowY() {
        return AppSettings.getInstance().getBrushY();
    }

    @Override
    public void saveDirection() {
        AppSettings.getInstance().setBrushDirection(direction);
    }

    @Override
    public void saveX() {
        // params belongs to the base window, so the values saved here are its x and y as they
        // stand after a move.
        AppSettings.getInstance().setBrushX(params.x);
    }

    @Override
    public void saveY() {
        AppSettings.getInstance().setBrushY(params.y);
    }

    @Override
    public void onDroppedOnTrash() {
        // The disabled flag is saved before the windows are removed.
        AppSettings.getInstance().setBrushEnabled(false);
        FloatWindowController.getInstance().removeMenuButton(true);
        FloatWindowController.getInstance().handleRecordAction(2);
        EventBus.getDefault().post(new FlagHolder());
    }

    @Override
    public void onClick(View v) {
        // Clicks during a slide or snap animation are ignored.
        if (!(animating || hiding)) {
            cancelAnimation();
            // The pending animation and any task scheduled under this window's tag are stopped
            // first, so neither keeps running against the window once it is gone.
            TaskScheduler.cancel(tag);
            // The window changes run 100 ms later instead of inside the click callback, which
            // removes this button's own window.
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FloatWindowController.getInstance().removeRecordWindow(false);
                    FloatWindowController.getInstance().showShortcut();
                    FloatWindowController.getInstance().removeMenuButton(false);
                }
            }, 100L);
            // super.onClick runs right away, before the posted window changes.
            super.onClick(v);
        }
    }
}
