/*
 * Draws the floating record button and drives the record menu around it. The constructor inflates
 * the layout, sizes it from the user's size setting and registers the button as a recording
 * listener, so start, pause, resume, stop and time callbacks update the elapsed-time text. A click
 * switches between open and closed states, using the controller's touch-enabled flag as the open
 * marker: opening fans the controller's item views around the button and closing pulls them back
 * to its center. Position and edge direction are read from and written to the recorder fields of
 * AppSettings. While recording with the hide-time setting on, a delayed task swaps in a compact
 * layout shifted toward the edge.
 */
package com.android.recorder.window.button;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.ImageLoader;
import com.android.recorder.window.FloatMenuItemView;
import com.android.recorder.window.FloatWindowController;
import com.android.recorder.window.RecordMenuView;
import com.prisario.appwall.view.RoundedImageView;
import com.lb.library.CollectionUtils;
import com.lb.library.DimenUtils;
import com.lb.library.LogUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.task.TaskScheduler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import tool.video.screen.recorder.R;
import org.greenrobot.eventbus.EventBus;

public class MenuButtonWindow extends BaseButtonWindow implements RecordManager.RecordStateListener {

    public MenuButtonWindow(Context context) {
        super(context);
        // Assigned before initViews and before any click, because expandMenu and
        // collapseToRecordIcon choose their layout path from this value.
        menuMode = 1;
        initViews();
        // Registers this view with the recording manager; removeRecordListener is the matching
        // call that unregisters it.
        RecordManager.getInstance().addListener(this);
    }

    private AppCompatImageView normalBackground;
    private RoundedImageView normalImage;
    private AppCompatImageView clickIcon;
    private View normalLayout;
    private TextView timeText;
    private View hideTimeLayout;
    private View hideTimeImageLayout;
    private View hideTimeBackground;
    private RoundedImageView hideTimeImage;
    private AppCompatImageView hideTimeIcon;

    private int buttonHeight;
    private int buttonWidth;
    private int childWidth;
    private float globalScale;
    private boolean hasCustomImage;
    // 1: items spread in a half circle, 2: separate floating menu
    private final int menuMode;

    /**
     * Runs from the scheduler after a delay, so it holds the window weakly and does nothing if the
     * window has already been collected.
     */
    private static class ResetViewRunnable implements Runnable {

        private final WeakReference<MenuButtonWindow> menuButtonWindowWeakReference;

        ResetViewRunnable(MenuButtonWindow buttonWindow) {
            menuButtonWindowWeakReference = new WeakReference<>(buttonWindow);
        }

        @Override
        public void run() {
            MenuButtonWindow buttonWindow = menuButtonWindowWeakReference.get();
            if (buttonWindow == null) {
                return;
            }

            buttonWindow.setScaleX(1f);
            buttonWindow.setScaleY(1f);
            buttonWindow.setTranslationX(0f);
            buttonWindow.setTranslationY(0f);
            // Resets scale and translation before the swap so the compact layout is drawn at full
            // size in its own place.
            buttonWindow.showHideTimeLayout();
        }
    }

    /**
     * Posted by onHidden under the tag "HideTimeTask" and cancelled under that same tag by
     * cancelAnimation and onDetachedFromWindow.
     */
    public ResetViewRunnable hideTimeTask = new ResetViewRunnable(this);

    private void showNormalAndResume() {
        normalLayout.setVisibility(VISIBLE);
        // Restores the button and asks the controller to remove the separate floating menu.
        FloatWindowController.getInstance().removeFloatingMenu();
    }

    private void showHideTimeLayout() {
        normalLayout.setVisibility(INVISIBLE);
        hideTimeLayout.setVisibility(VISIBLE);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.float_menu_layout, this);
        normalLayout = findViewById(R.id.normal_layout);
        normalImage = findViewById(R.id.normal_layout_image);
        normalBackground = findViewById(R.id.normal_layout_background);
        clickIcon = findViewById(R.id.img_click);
        timeText = findViewById(com.prisario.ffmpegtrimlib.R.id.time);
        hideTimeLayout = findViewById(R.id.hide_time_layout);
        hideTimeImageLayout = findViewById(R.id.hide_time_image_layout);
        hideTimeImage = findViewById(R.id.hide_time_image);
        hideTimeBackground = findViewById(R.id.hide_time_background);
        hideTimeIcon = findViewById(R.id.hide_time_icon);

        // Shows the time only when the recorder is not idle, so a window created during recording
        // shows the running time at once.
        refreshTimeVisibility();
        timeText.setText(RecordManager.getInstance().getElapsedText());

        updateImage();
        updateSizes();
    }

    // Keeps the button far enough from the screen edges for the expanded menu
    private void clampWindowPosition() {
        int[] screenSize = getScreenSize();
        // globalScale is the pixel distance from the button center to each menu item, so these
        // bounds keep one radius plus half an item inside the screen.
        float maxDelta = globalScale - buttonWidth / 2f;
        float left = maxDelta + childWidth / 2f;
        float top = globalScale - buttonHeight / 2f + childWidth / 2f;

        switch (direction) {
            case 0:
            case 2:
                // In directions 0 and 2 the fan spreads up and down, so only y is bounded.
                params.y = (int) Math.max(params.y, top);
                params.y = (int) Math.min(params.y, screenSize[1] - top - buttonHeight);
                // The clamped position is saved before the window is moved, so the settings always
                // hold the position that is shown.
                saveX();
                saveY();
                FloatWindowController.getInstance().updateView(this, params);
                break;
            case 1:
            case 3:
                params.x = (int) Math.max(params.x, top);
                params.x = (int) Math.min(params.x, screenSize[0] - left - buttonWidth);
                saveX();
                saveY();
                FloatWindowController.getInstance().updateView(this, params);
                break;
            default:
                saveX();
                saveY();
                FloatWindowController.getInstance().updateView(this, params);
                break;
        }
    }

    private void layoutMenuItems() {
        // Clamps first, because the item positions below are computed from params.x and params.y.
        clampWindowPosition();

        List<FloatMenuItemView> itemViews = FloatWindowController.getInstance().getWindowList();
        int totalCount = CollectionUtils.size(itemViews);
        boolean canRecord = RecordManager.getInstance().isIdle() || RecordManager.getInstance().canRecordNow();

        // Angle span available for placing items
        int angleSpan = 180;
        // The 180 degrees are split into equal integer steps between the first and last item. With
        // 5 items and recording allowed the step is 180 / 4 = 45, giving 0, 45, 90, 135 and 180
        // degrees; with one item left out it is 180 / 3 = 60.
        int angleDelta = angleSpan / (totalCount - (canRecord ? 0 : 1) - 1);

        int index = 0;
        for (FloatMenuItemView itemView : itemViews) {
            // The item with index 4 is left out while recording can't start now
            if (!RecordManager.getInstance().canRecordNow() && itemView.getIndex() == 4) {
                // index is not advanced for a skipped item, so the remaining items still cover the
                // whole arc.
                continue;
            }

            float centerX = params.x + buttonWidth / 2f;
            float centerY = params.y + buttonHeight / 2f;
            // Angle 0 is one end of the arc and 180 the other; sin gives the sideways part and cos
            // the part along the edge.
            double angle = angleDelta * index * Math.PI / 180;

            float offsetX = (float) Math.sin(angle);
            float offsetY = (float) Math.cos(angle);

            float startX = centerX;
            float startY = centerY;
            // Direction 0 fans toward +x, direction 2 toward -x, direction 1 toward +y and
            // direction 3 toward -y. Each starts at the -y or -x end at angle 0 and sweeps to the
            // other end at 180.
            switch (direction) {
                case 0:
                    startX = centerX + globalScale * offsetX;
                    startY = centerY - globalScale * offsetY;
                    break;
                case 1:
                    startX = centerX - globalScale * offsetY;
                    startY = centerY + globalScale * offsetX;
                    break;
                case 2:
                    startX = centerX - globalScale * offsetX;
                    startY = centerY - globalScale * offsetY;
                    break;
                case 3:
                    startX = centerX - globalScale * offsetY;
                    startY = centerY - globalScale * offsetX;
                    break;
                default:
                    break;
            }

            // The first argument is true when the item opens, and the computed point is passed as
            // the item's target; arrangeItemsCircle makes the reverse call to close.
            itemView.showAt(true, centerX, centerY, startX, startY);
            index++;
        }
    }

    private void layoutCollapsedWindow() {
        // Hides the button itself, because the separate menu is drawn in its place.
        normalLayout.setVisibility(INVISIBLE);

        FloatWindowController.getInstance().showFloatingMenu();
        RecordMenuView menu = FloatWindowController.getInstance().getFloatingMenu();
        // Returns with nothing positioned when the controller holds no floating menu.
        if (menu == null) {
            return;
        }

        // The menu gets the button's rectangle and edge direction so it can place itself beside
        // the button.
        menu.updatePosition(params.x, params.y, buttonWidth, buttonHeight, direction);
    }

    private void updateSizes() {
        // Calculate scale from user preference
        float preferenceScale = AppSettings.getInstance().getCustomFloatBallSize() / 100f + 1f;

        // Normal layout size (base 48dp)
        int normalSize = DimenUtils.dp2px(getContext(), 48 * preferenceScale);
        setViewSize(normalLayout, normalSize);
        // A radius of half the side makes the square image a circle.
        normalImage.setCornerRadius(normalSize / 2f);

        // Click icon (base 30dp)
        int clickIconSize = DimenUtils.dp2px(getContext(), 30 * preferenceScale);
        setViewSize(clickIcon, clickIconSize);

        // Time text font size (base 8sp)
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8 * preferenceScale);

        // Hide-time layout size
        setViewSize(hideTimeLayout, normalSize);
        hideTimeImage.setCornerRadius(normalSize / 2f);

        // Small icon (base 6dp)
        int iconSize = DimenUtils.dp2px(getContext(), 6 * preferenceScale);
        setViewSize(hideTimeIcon, iconSize);
    }

    private void setViewSize(View view, int size) {
        // Changes the existing layout params in place, so the parent's other params stay as they
        // are.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = size;
        lp.height = size;
        view.setLayoutParams(lp);
    }

    private void updateImage() {
        AppSettings appPreferences = AppSettings.getInstance();
        String imagePath = appPreferences.getCustomFloatBallImagePath();
        // Falls back to the default drawable when the default style is chosen or when the saved
        // image file no longer exists.
        boolean useDefaultStyle = appPreferences.isCustomFloatBallStyleDefault() || !new File(imagePath).exists();
        hasCustomImage = !useDefaultStyle;

        if (useDefaultStyle) {
            normalImage.setVisibility(GONE);
            normalBackground.setImageResource(R.drawable.btn_bg);
            hideTimeImage.setImageResource(R.drawable.btn_bg);
        } else {
            normalImage.setVisibility(VISIBLE);
            ImageLoader.loadThumbnailWithPlaceholder(normalImage, imagePath, R.drawable.default_picture_icon);
            normalBackground.setImageResource(R.drawable.ic_custom_selected_background);
            ImageLoader.loadThumbnailWithPlaceholder(hideTimeImage, imagePath, R.drawable.default_picture_icon);
        }
        // The hide-time background is shown only when there is no custom image, because the custom
        // image fills that space.
        hideTimeBackground.setVisibility(hasCustomImage ? GONE : VISIBLE);
        // Called last because the click icon depends on the normalImage visibility set just above.
        updateCloseVisibility();
    }

    private void updateCloseVisibility() {
        // The click icon is shown only when neither the time text nor a custom image is visible,
        // so the three never compete for the button face.
        boolean timeHidden = timeText.getVisibility() != VISIBLE && normalImage.getVisibility() != VISIBLE;
        clickIcon.setVisibility(timeHidden ? VISIBLE : GONE);
    }

    private void showNormalLayout() {
        normalLayout.setVisibility(VISIBLE);
        hideTimeLayout.setVisibility(INVISIBLE);
    }

    private void updateWindowFlags(boolean interactive) {
        // Returns when the view is not attached to a window, since there is no window to update.
        if (getParent() == null) {
            return;
        }

        // Replaces all existing flags rather than adding to them: the window never takes focus,
        // and it dims what lies behind it only while the menu is open.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (interactive) {
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }

        FloatWindowController.getInstance().updateView(this, params);
    }

    /**
     * Reverses layoutMenuItems: each item animates from its point on the arc back to the button
     * center. No item is skipped here, so the step is 180 / (count - 1), which is 36 degrees for 6
     * items.
     */
    private void arrangeItemsCircle() {
        List<FloatMenuItemView> itemViews = FloatWindowController.getInstance().getWindowList();
        int count = CollectionUtils.size(itemViews);

        int angleSpan = 180;
        int angleDelta = angleSpan / (count - 1);
        for (int i = 0; i < count; i++) {
            float centerX = params.x + buttonWidth / 2f;
            float centerY = params.y + buttonHeight / 2f;

            double angle = angleDelta * i * Math.PI / 180;

            float offsetX = (float) Math.sin(angle);
            float offsetY = (float) Math.cos(angle);

            float targetX = centerX;
            float targetY = centerY;
            switch (direction) {
                case 0:
                    targetX = centerX + globalScale * offsetX;
                    targetY = centerY - globalScale * offsetY;
                    break;
                case 1:
                    targetX = centerX - globalScale * offsetY;
                    targetY = centerY + globalScale * offsetX;
                    break;
                case 2:
                    targetX = centerX - globalScale * offsetX;
                    targetY = centerY - globalScale * offsetY;
                    break;
                case 3:
                    targetX = centerX - globalScale * offsetY;
                    targetY = centerY - globalScale * offsetX;
                    break;
                default:
                    targetX = centerX;
                    targetY = centerY;
                    break;
            }

            itemViews.get(i).showAt(false, targetX, targetY, centerX, centerY);
        }
    }

    @Override
    public void initSize() {
        float preferenceScale = AppSettings.getInstance().getCustomFloatBallSize() / 100f;
        buttonWidth = DimenUtils.dp2px(getContext(), 48 * (preferenceScale + 1f));
        buttonHeight = buttonWidth;
        // Despite its name this is the menu radius in pixels: 72dp plus 16dp at full size. A size
        // setting of 50 gives 80dp, with a 72dp button.
        globalScale = DimenUtils.dp2px(getContext(), 72 + preferenceScale * 16);
        childWidth = getResources().getDimensionPixelSize(R.dimen.float_window_menu_item_size);
        super.initSize();
    }

    @Override
    public boolean isTransformed() {
        // Counts the compact hide-time layout as transformed, so cancelAnimation and expandMenu
        // restore the full button.
        return hideTimeLayout.getVisibility() == VISIBLE || super.isTransformed();
    }

    @Override
    public float getAnimationAlpha() {
        // Idle is fixed at half alpha. While recording the alpha setting is mapped onto 0.15 to
        // 1.0, so 0 gives 0.15 and 100 gives 1.0.
        return RecordManager.getInstance().isIdle() ? 0.5f : 0.15f + AppSettings.getInstance().getCustomFloatBallAlpha() / 100f * 0.85f;
    }

    @Override
    public int getAnimationTranslation() {
        // Grows from 12dp at the default size to 30dp when the size setting is 100.
        return DimenUtils.dp2px(getContext(), 12 + 18 * (AppSettings.getInstance().getCustomFloatBallSize() / 100f));
    }

    @Override
    public int getDefaultXY() {
        // The default position is half the screen height minus one button height.
        return (int) (ScreenUtils.getScreenHeight(getContext()) * 0.5f) - buttonHeight;
    }

    @Override
    public int getDirection() {
        return AppSettings.getInstance().getRecorderDirection();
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
        return AppSettings.getInstance().getRecorderX();
    }

    @Override
    public int getWindowY() {
        return AppSettings.getInstance().getRecorderY();
    }

    @Override
    public void onHidden() {
        // The compact layout is used only while recording with the hide-time setting on; otherwise
        // the base hiding applies alone.
        if (AppSettings.getInstance().isHideRecordingTime() && RecordManager.getInstance().isRecording()) {
            TaskScheduler.postDelayed("HideTimeTask", hideTimeTask, 3000L);
            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) hideTimeIcon.getLayoutParams();
            // Uses a smaller margin for the edge icon when a custom image is shown.
            int margin = DimenUtils.dp2px(getContext(), hasCustomImage ? 4 : 6);
            switch (direction) {
                case 0:
                    // The image is pushed 60% (custom image) or 70% of the button size toward the
                    // side given by the direction, and the small icon is pinned to the matching
                    // edge with the margin. Direction 2 and any other value fall to the default
                    // branch and shift toward +x.
                    hideTimeImageLayout.setTranslationX(-buttonWidth * (hasCustomImage ? 0.6f : 0.7f));
                    hideTimeImageLayout.setTranslationY(0);
                    iconParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    iconParams.leftMargin = margin;
                    iconParams.rightMargin = 0;
                    iconParams.topMargin = 0;
                    iconParams.bottomMargin = 0;
                    break;
                case 1:
                    hideTimeImageLayout.setTranslationX(0);
                    hideTimeImageLayout.setTranslationY(-buttonHeight * (hasCustomImage ? 0.6f : 0.7f));
                    iconParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    iconParams.leftMargin = 0;
                    iconParams.rightMargin = 0;
                    iconParams.topMargin = margin;
                    iconParams.bottomMargin = 0;
                    break;
                case 3:
                    hideTimeImageLayout.setTranslationX(0);
                    hideTimeImageLayout.setTranslationY(buttonHeight * (hasCustomImage ? 0.6f : 0.7f));
                    iconParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    iconParams.leftMargin = 0;
                    iconParams.rightMargin = 0;
                    iconParams.topMargin = 0;
                    iconParams.bottomMargin = margin;
                    break;
                default:
                    hideTimeImageLayout.setTranslationX(buttonWidth * (hasCustomImage ? 0.6f : 0.7f));
                    hideTimeImageLayout.setTranslationY(0);
                    iconParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    iconParams.leftMargin = 0;
                    iconParams.rightMargin = margin;
                    iconParams.topMargin = 0;
                    iconParams.bottomMargin = 0;
                    break;
            }
            // The changed params must be set again for the new gravity and margins to take effect.
            hideTimeIcon.setLayoutParams(iconParams);
        }
    }

    @Override
    public void onRecordStarted() {
        // Returns early if the listener is called before the views exist.
        if (clickIcon == null || timeText == null) {
            return;
        }

        setTimeVisibility(true);
        // When the compact layout is already showing, the base hide task is not scheduled again.
        if (!isTransformed()) {
            TaskScheduler.postDelayed(tag, hideTask, 3000L);
        }
    }

    @Override
    public void saveDirection() {
        AppSettings.getInstance().setRecorderDirection(direction);
    }

    @Override
    public void onTimeChanged(String formatted) {
        if (timeText == null || clickIcon == null) {
            return;
        }

        // Makes the time visible again if a time tick arrives while it is hidden.
        if (timeText.getVisibility() != VISIBLE) {
            setTimeVisibility(true);
        }

        // An empty or null time is shown as 00:00.
        timeText.setText(TextUtils.isEmpty(formatted) ? "00:00" : formatted);
    }

    @Override
    public void saveX() {
        AppSettings.getInstance().setRecorderX(params.x);
    }

    @Override
    public void saveY() {
        AppSettings.getInstance().setRecorderY(params.y);
    }

    @Override
    public void onDroppedOnTrash() {
        FloatWindowController.getInstance().removeMainButton(true);
        // Turns the float-ball setting off as well as removing the button, then posts a FlagHolder
        // event for subscribers.
        AppSettings.getInstance().setRecordFloatBallEnabled(false);
        EventBus.getDefault().post(new FlagHolder());
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while an animation runs or the button is hiding.
        if (animating || hiding) {
            LogUtil.debug("MenuButtonLog", "正在执行动画，不操作菜单");
            return;
        }

        // Cancels first, so a compact hide-time layout returns to the full button before the menu
        // state changes.
        cancelAnimation();
        // The controller's touch-enabled flag means the menu is open, so a click on an open menu
        // closes it.
        if (FloatWindowController.getInstance().isTouchEnabled()) {
            LogUtil.debug("MenuButtonLog", "关闭菜单");
            collapseToRecordIcon();
        } else {
            LogUtil.debug("MenuButtonLog", "打开菜单");
            expandMenu();
            if (menuMode == 2) {
                RecordMenuView floatingMenu = FloatWindowController.getInstance().getFloatingMenu();
                if (floatingMenu != null) {
                    floatingMenu.animateExpand();
                }
            }
        }
        // Called after the menu change, so the base click handling sees the new state.
        super.onClick(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending hide-time task so it cannot run after the view has left the window.
        TaskScheduler.cancel("HideTimeTask");
        super.onDetachedFromWindow();
    }

    @Override
    public void onRecordStopped(String finalTime) {
        if (clickIcon == null || timeText == null) {
            return;
        }

        cancelAnimation();
        setTimeVisibility(false);
        // Clears the text and stops any pause blink, so the next recording starts from a plain
        // label.
        timeText.setText("");
        timeText.clearAnimation();
        // Schedules the base hide after 3 seconds, the same delay used when recording starts.
        TaskScheduler.postDelayed(tag, hideTask, 3000L);
    }

    @Override
    public void cancelAnimation() {
        // Cancels a pending hide-time swap and, if the swap has already happened, shows the full
        // button again.
        TaskScheduler.cancel("HideTimeTask");
        if (isTransformed()) {
            showNormalLayout();
        }
        super.cancelAnimation();
    }

    @Override
    public void fadeOut() {
        boolean collapsed = FloatWindowController.getInstance().isTouchEnabled();
        // An open menu is closed before fading, so items are not left spread around a faded
        // button.
        if (collapsed) {
            collapseToRecordIcon();
        }
        super.fadeOut();
    }

    public void refreshTimeVisibility() {
        setTimeVisibility(!RecordManager.getInstance().isIdle());
    }

    public void setTimeVisibility(boolean visible) {
        timeText.setVisibility(visible ? VISIBLE : GONE);
        // Keeps the click icon in step with the time text every time its visibility changes.
        updateCloseVisibility();
    }

    @Override
    public void onRecordPaused() {
        if (timeText == null) {
            return;
        }
        // Blinks the time text while paused; onRecordResumed and onRecordStopped clear it.
        startBlinkAnimation();
    }

    @Override
    public void onRecordResumed() {
        if (timeText == null) {
            return;
        }
        timeText.clearAnimation();
    }

    public void startBlinkAnimation() {
        // Fades from opaque to clear over 500 ms and back, without end, so one full blink takes 1
        // second.
        AlphaAnimation blinkAnimation = new AlphaAnimation(1f, 0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        timeText.startAnimation(blinkAnimation);
    }

    public void collapseToRecordIcon() {
        clickIcon.setImageResource(R.drawable.vector_recorder);
        // Marks the menu as closed in the controller before the items are rearranged.
        FloatWindowController.getInstance().setTouchEnabled(false);

        switch (menuMode) {
            case 1:
                arrangeItemsCircle();
                break;
            case 2:
                showNormalAndResume();
                break;
            default:
                break;
        }

        // Drops the dim flag now that the menu is closed.
        updateWindowFlags(false);
    }

    public void expandMenu() {
        // If the compact layout or base hiding has moved or faded the button, its alpha,
        // translation and scale are reset before the menu opens.
        if (isTransformed()) {
            setAlpha(1f);
            setTranslationX(0f);
            setTranslationY(0f);
            setScaleX(1f);
            setScaleY(1f);
        }

        // Marks the menu as open and swaps the icon to close, so the next click collapses it.
        FloatWindowController.getInstance().setTouchEnabled(true);
        clickIcon.setImageResource(R.drawable.vector_close);

        switch (menuMode) {
            case 1:
                layoutMenuItems();
                break;
            case 2:
                layoutCollapsedWindow();
                break;
            default:
                break;
        }

        // Dims the screen behind the window while the menu is open.
        updateWindowFlags(true);
    }

    public void removeRecordListener() {
        RecordManager.getInstance().removeListener(this);
    }
}
