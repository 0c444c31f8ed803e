/*
 * A toolbar with a storage summary and four toggle menus (camera preview, screenshot, brush,
 * floating ball), animated between two layouts. Collapsed, the menus are small overlapping icons
 * at the right edge; expanded, they are four equal, labeled cells across the full width. onMeasure
 * and onSizeChanged feed updateLayoutForWidth, which computes the start and end geometry.
 * setViewExpandedCollapsedParams blends the two for a fraction from 0 to 1, driven by the two 200
 * ms animators or set directly by setViewExpandedCollapsed. Each toggle flips its icon's selected
 * state, saves it to AppSettings and updates the floating windows through FloatWindowController.
 */
package com.android.recorder.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.dialog.StorageDialog;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.DimenUtils;

import prisario.util.permission.CameraPermission;
import prisario.util.permission.OverlayPermission;

import org.greenrobot.eventbus.EventBus;

import tool.video.screen.recorder.R;

public class RecordToolView extends FrameLayout implements View.OnClickListener {
    private View sizeLayout;
    private AppCompatImageView storageIcon;
    private TextView sizeText;
    private RecorderProgressBar sizeProgress;
    private AppCompatImageView arrow;
    private TextView title;
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;
    private LinearLayout menuLayout1;
    private LinearLayout menuLayout2;
    private LinearLayout menuLayout3;
    private LinearLayout menuLayout4;
    private AppCompatImageView cameraIcon;
    private TextView cameraTitle;
    private AppCompatImageView screenshotIcon;
    private TextView screenshotTitle;
    private AppCompatImageView brushIcon;
    private TextView brushTitle;
    private AppCompatImageView floatIcon;
    private TextView floatTitle;
    /**
     * Target state rather than the displayed one: expandMenu and collapseMenu set it before their
     * animation runs, so clicks and relayouts during the animation already see the new state.
     */
    private boolean expanded = false;
    /**
     * Index 0 to 3 of the last menu icon tapped while expanded, in the order camera, screenshot,
     * brush, floating ball.
     */
    private int selectedMenu = 0;
    /**
     * Extra height added to each menu cell at full expansion, on top of maxIconSize, which is the
     * collapsed cell height.
     */
    private final float expandedHeightDelta;
    /**
     * Menu cells move down from a top margin of 0 to this value as they expand.
     */
    private final float expandedTopMargin;
    private final float expandedBottomMargin;
    /**
     * Side length of a collapsed menu cell's height and the unit for the collapsed positions
     * computed in updateLayoutForWidth.
     */
    private final float maxIconSize;

    /**
     * Collapsed left margins. Each cell starts one third of maxIconSize to the right of the
     * previous one, so the four cells overlap.
     */
    private float menuLeftMarginStart1;
    private float menuLeftMarginStart2;
    private float menuLeftMarginStart3;
    private float menuLeftMarginStart4;
    /**
     * Expanded left margins, placing the four cells at successive quarters of the view width.
     */
    private float menuLeftMarginEnd1;
    private float menuLeftMarginEnd2;
    private float menuLeftMarginEnd3;
    private float menuLeftMarginEnd4;
    /**
     * Cell width goes from two icon sizes when collapsed to a quarter of the view width when
     * expanded.
     */
    private float menuWidthStart;
    private float menuWidthEnd;
    /**
     * Icon inset inside its cell. It shrinks from the dimension value to 0 as the menu expands, so
     * the icon grows to the full maxIconSize.
     */
    private final int iconMarginStart;
    private final int iconMarginEnd;

    private StorageDialog storageDialog;

    public RecordToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxIconSize = context.getResources().getDimensionPixelSize(R.dimen.record_tool_view_icon_max_size);
        expandedHeightDelta = DimenUtils.dp2px(context, 36.0F);
        expandedTopMargin = DimenUtils.dp2px(context, 40.0F);
        expandedBottomMargin = 0;
        iconMarginStart = context.getResources().getDimensionPixelSize(R.dimen.record_tool_view_icon_margin);
        iconMarginEnd = 0;
        // initViews must run before syncSelectedStates, which reads the icon fields that initViews
        // assigns.
        initViews();
        syncSelectedStates();
    }

    /**
     * Recomputes the interpolation endpoints from the current width. Example with width 1080 and
     * maxIconSize 120: the start margins are 720, 760, 800 and 840, and the end margins are 0,
     * 270, 540 and 810. The width goes from 240 to 270. In general the fourth collapsed cell
     * starts at width minus two icon sizes and is two icon sizes wide, so it ends exactly at the
     * right edge.
     */
    private void updateLayoutForWidth(int width) {
        float parentWidth = width;
        menuLeftMarginStart1 = parentWidth - maxIconSize * 3;
        menuLeftMarginStart2 = menuLeftMarginStart1 + (maxIconSize / 3);
        menuLeftMarginStart3 = menuLeftMarginStart2 + (maxIconSize / 3);
        menuLeftMarginStart4 = menuLeftMarginStart3 + (maxIconSize / 3);

        menuLeftMarginEnd1 = 0;
        menuLeftMarginEnd2 = menuLeftMarginEnd1 + (parentWidth / 4);
        menuLeftMarginEnd3 = menuLeftMarginEnd2 + (parentWidth / 4);
        menuLeftMarginEnd4 = menuLeftMarginEnd3 + (parentWidth / 4);

        menuWidthStart = maxIconSize * 2;
        menuWidthEnd = parentWidth / 4;

        // While an animator runs, snapping to the endpoint here would overwrite the interpolated
        // frame. The next animation update reads the fields just computed, so the new width still
        // takes effect.
        if ((expandAnimator != null && expandAnimator.isRunning())
                || (collapseAnimator != null && collapseAnimator.isRunning())) {
            return;
        }
        // Outside an animation, re-applies the fully expanded or fully collapsed layout for the
        // new width.
        refreshExpandedState();
    }

    private void initViews() {
        // Inflates the layout as children of this view. Every id looked up below must exist in it,
        // or the listener calls on a null result fail.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_record_tool, this);
        sizeLayout = findViewById(R.id.record_size_layout);
        sizeLayout.setOnClickListener(this);
        storageIcon = findViewById(R.id.record_storage_icon);
        sizeText = findViewById(R.id.record_size_text);
        sizeProgress = findViewById(R.id.record_size_progress);
        title = findViewById(R.id.title);
        arrow = findViewById(R.id.arrow);

        // The arrow container is not kept in a field. Its only role is to toggle expand and
        // collapse in onClick.
        findViewById(R.id.arrow_layout).setOnClickListener(this);

        menuLayout1 = findViewById(R.id.menu_layout_1);
        cameraIcon = findViewById(R.id.menu_icon_1);
        cameraIcon.setOnClickListener(this);
        cameraTitle = findViewById(R.id.menu_title_1);

        menuLayout2 = findViewById(R.id.menu_layout_2);
        screenshotIcon = findViewById(R.id.menu_icon_2);
        screenshotIcon.setOnClickListener(this);
        screenshotTitle = findViewById(R.id.menu_title_2);

        menuLayout3 = findViewById(R.id.menu_layout_3);
        brushIcon = findViewById(R.id.menu_icon_3);
        brushIcon.setOnClickListener(this);
        brushTitle = findViewById(R.id.menu_title_3);

        menuLayout4 = findViewById(R.id.menu_layout_4);
        floatIcon = findViewById(R.id.menu_icon_4);
        floatIcon.setOnClickListener(this);
        floatTitle = findViewById(R.id.menu_title_4);

        // Icons and titles are bound once here. Only their selected state changes later.
        bindMenuItems();
    }

    /**
     * Keeps each icon square and its vertical footprint at exactly maxIconSize: side = maxIconSize
     * − 2·margin, with margin above and below. For example, maxIconSize 120 and margin 20 give an
     * 80 px icon. The cast requires the icon's parent to be a LinearLayout.
     */
    private void setIconMargin(AppCompatImageView icon, int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
        lp.width = (int) (maxIconSize - margin * 2);
        lp.height = (int) (maxIconSize - margin * 2);
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        icon.setLayoutParams(lp);
    }


    /**
     * Has three outcomes. If recording is supported and camera permission is granted, the camera
     * toggles. If permission is missing and isShow is true, the permission is requested. If
     * recording is not supported and showPermissionTips is true, overlay permission is requested.
     */
    private void onCameraClicked(boolean showPermissionTips, boolean isShow) {
        if (RecordManager.getInstance().isRecordSupportedIn(getContext())) {
            if (CameraPermission.hasPermission(getContext())) {
                // The icon is flipped first, so the stored setting and the preview action both
                // follow the new selected state.
                cameraIcon.setSelected(!cameraIcon.isSelected());
                AppSettings.getInstance().setCameraShow(cameraIcon.isSelected());
                if (cameraIcon.isSelected()) FloatWindowController.getInstance().showCameraPreview();
                else FloatWindowController.getInstance().removeCameraPreview(true);
                // Tells event subscribers that a tool flag changed. The floating-ball toggle below
                // does not post this event.
                EventBus.getDefault().post(new FlagHolder());
            } else if (isShow) {
                CameraPermission.requestPermission(getContext());
            }
        } else if (showPermissionTips) {
            OverlayPermission.requestOverlay(getContext());
        }
    }

    /**
     * The drawables are selectors, so each icon's look follows its selected state set by the
     * toggles and syncSelectedStates.
     */
    private void bindMenuItems() {
        cameraIcon.setImageResource(R.drawable.ic_record_tool_camera_selector);
        cameraTitle.setText(R.string.camera);

        screenshotIcon.setImageResource(R.drawable.ic_record_tool_screenshot_selector);
        screenshotTitle.setText(R.string.screenshot);

        brushIcon.setImageResource(R.drawable.ic_record_tool_brush_selector);
        brushTitle.setText(R.string.brush);

        floatIcon.setImageResource(R.drawable.ic_record_tool_float_ball_selector);
        floatTitle.setText(R.string.float_ball);
    }

    /**
     * LayoutParams here resolves to FrameLayout.LayoutParams, so each menu layout's parent must be
     * a FrameLayout or the cast fails.
     */
    private void setMenuLayoutParams(LinearLayout menuLayout, int width, int height, int leftMargin, int topMargin, int bottomMargin) {
        LayoutParams lp = (LayoutParams) menuLayout.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        lp.bottomMargin = bottomMargin;
        menuLayout.setLayoutParams(lp);
    }

    /**
     * Cancelling a running expansion fires its cancel listener, which snaps to fully expanded.
     * Collapse then always animates from 1.0 rather than from the midpoint.
     */
    private void collapseMenu() {
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
        expanded = false;
        // A collapse already in progress is cancelled, which snaps it to collapsed, and then
        // restarted from 1.0.
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
        }
        // The animator is built once and reused, so its listeners are attached only once and do
        // not stack across taps.
        if (collapseAnimator == null) {
            collapseAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            collapseAnimator.setDuration(200);
            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animationValue = (float) animation.getAnimatedValue();
                    setViewExpandedCollapsedParams(animationValue);
                }
            });
            collapseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Labels are hidden as soon as collapse starts so they do not squeeze inside
                    // shrinking cells. Expansion shows them only at its end.
                    cameraTitle.setVisibility(View.GONE);
                    screenshotTitle.setVisibility(View.GONE);
                    brushTitle.setVisibility(View.GONE);
                    floatTitle.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ends on the exact collapsed endpoint, including visibility changes that the
                    // per-frame update does not make.
                    setViewExpandedCollapsed(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancel also snaps to collapsed. When expandMenu caused the cancel, its own
                    // animation then takes over from 0.
                    setViewExpandedCollapsed(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        collapseAnimator.start();
    }

    /**
     * Mirror of collapseMenu. Cancelling a running collapse snaps to fully collapsed, so expansion
     * always animates from 0.
     */
    private void expandMenu() {
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
        }
        expanded = true;
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
        if (expandAnimator == null) {
            expandAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            expandAnimator.setDuration(200);
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animationValue = (float) animation.getAnimatedValue();
                    setViewExpandedCollapsedParams(animationValue);
                }
            });

            expandAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Fully expanded at the end: the storage summary hides and the title and menu
                    // labels appear.
                    setViewExpandedCollapsed(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    setViewExpandedCollapsed(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        expandAnimator.start();
    }

    /**
     * Same recording-support gate as the camera toggle, but with no camera check. The brush mode
     * is toggled on the controller whichever way the icon flipped.
     */
    private void setBrushEnable(boolean showPermissionTips) {
        if (RecordManager.getInstance().isRecordSupportedIn(getContext())) {
            brushIcon.setSelected(!brushIcon.isSelected());
            AppSettings.getInstance().setBrushEnabled(brushIcon.isSelected());
            FloatWindowController.getInstance().toggleFloatingMode();
            EventBus.getDefault().post(new FlagHolder());
        } else if (showPermissionTips) {
            OverlayPermission.requestOverlay(getContext());
        }
    }

    /**
     * Shows the floating buttons when turned on and removes the main button when turned off.
     * Unlike the other toggles, it posts no FlagHolder event.
     */
    private void setRecordFloatEnable(boolean showPermissionTips) {
        if (RecordManager.getInstance().isRecordSupportedIn(getContext())) {
            floatIcon.setSelected(!floatIcon.isSelected());
            AppSettings.getInstance().setRecordFloatBallEnabled(floatIcon.isSelected());
            if (floatIcon.isSelected()) {
                FloatWindowController.getInstance().showButtons();
            } else {
                FloatWindowController.getInstance().removeMainButton(true);
            }
        } else if (showPermissionTips) {
            OverlayPermission.requestOverlay(getContext());
        }
    }

    /**
     * Saves the new screenshot setting, then asks the controller to refresh the side button so it
     * reflects that setting.
     */
    private void setScreenshotEnable(boolean showPermissionTips) {
        if (RecordManager.getInstance().isRecordSupportedIn(getContext())) {
            screenshotIcon.setSelected(!screenshotIcon.isSelected());
            AppSettings.getInstance().setScreenShotShow(screenshotIcon.isSelected());
            FloatWindowController.getInstance().updateSideButton();
            EventBus.getDefault().post(new FlagHolder());
        } else if (showPermissionTips) {
            OverlayPermission.requestOverlay(getContext());
        }
    }

    /**
     * Snaps to an endpoint without animating. The arrow's selected state mirrors the expanded
     * state, and the storage summary and the labels are shown in opposite states.
     */
    private void setViewExpandedCollapsed(boolean expanded) {
        arrow.setSelected(expanded);
        if (expanded) {
            // 完全展开状态
            setViewExpandedCollapsedParams(1.0f);
            sizeLayout.setVisibility(GONE);
            title.setVisibility(VISIBLE);
            cameraTitle.setVisibility(VISIBLE);
            screenshotTitle.setVisibility(VISIBLE);
            brushTitle.setVisibility(VISIBLE);
            floatTitle.setVisibility(VISIBLE);
        } else {
            // 完全折叠状态
            setViewExpandedCollapsedParams(0.0f);
            sizeLayout.setVisibility(VISIBLE);
            title.setVisibility(GONE);
            cameraTitle.setVisibility(GONE);
            screenshotTitle.setVisibility(GONE);
            brushTitle.setVisibility(GONE);
            floatTitle.setVisibility(GONE);
        }
    }

    /**
     * Interpolates each value linearly between its start and end. With the numbers from
     * updateLayoutForWidth at 0.5: width = 240 + 30·0.5 = 255, left margin 1 = 720 − 720·0.5 =
     * 360, left margin 4 = 840 − 30·0.5 = 825. Float results are truncated to ints.
     */
    private void setViewExpandedCollapsedParams(float expandedValue) {
        // The storage summary fades out as the menu expands. It stays in the layout until
        // setViewExpandedCollapsed hides it.
        sizeLayout.setAlpha(1.0f - expandedValue);

        float fakeExpanded = expandedValue;
        int menuWidth = (int) (menuWidthStart + (menuWidthEnd - menuWidthStart) * fakeExpanded);
        int menuHeight = (int) (maxIconSize + expandedHeightDelta * fakeExpanded);
        int menuTopMargin = (int) (expandedTopMargin * fakeExpanded);
        // Stays 0 at every fraction, because expandedBottomMargin is 0.
        int menuBottomMargin = (int) (expandedBottomMargin * fakeExpanded);

        int menuLeftMargin1 = (int) (menuLeftMarginStart1 + (menuLeftMarginEnd1 - menuLeftMarginStart1) * fakeExpanded);
        setMenuLayoutParams(menuLayout1, menuWidth, menuHeight, menuLeftMargin1, menuTopMargin, menuBottomMargin);
        int menuLeftMargin2 = (int) (menuLeftMarginStart2 + (menuLeftMarginEnd2 - menuLeftMarginStart2) * fakeExpanded);
        setMenuLayoutParams(menuLayout2, menuWidth, menuHeight, menuLeftMargin2, menuTopMargin, menuBottomMargin);
        int menuLeftMargin3 = (int) (menuLeftMarginStart3 + (menuLeftMarginEnd3 - menuLeftMarginStart3) * fakeExpanded);
        setMenuLayoutParams(menuLayout3, menuWidth, menuHeight, menuLeftMargin3, menuTopMargin, menuBottomMargin);
        int menuLeftMargin4 = (int) (menuLeftMarginStart4 + (menuLeftMarginEnd4 - menuLeftMarginStart4) * fakeExpanded);
        setMenuLayoutParams(menuLayout4, menuWidth, menuHeight, menuLeftMargin4, menuTopMargin, menuBottomMargin);

        // Shrinks the icon inset toward iconMarginEnd (0), so the icons grow as the cells expand.
        int iconMargin = (int) (iconMarginStart + (iconMarginEnd - iconMarginStart) * fakeExpanded);
        setIconMargin(cameraIcon, iconMargin);
        setIconMargin(screenshotIcon, iconMargin);
        setIconMargin(brushIcon, iconMargin);
        setIconMargin(floatIcon, iconMargin);
    }

    /**
     * Public entry point that re-applies the endpoint for the current state without animating, for
     * example after the view has been laid out again.
     */
    public void refreshExpandedState() {
        setViewExpandedCollapsed(expanded);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.record_size_layout) {
            // Each tap creates and shows a new dialog. The field keeps only the latest one.
            storageDialog = new StorageDialog(getContext());
            storageDialog.show();
            return;
        }
        if (id == R.id.arrow_layout) {
            if (expanded) collapseMenu();
            else expandMenu();
            return;
        }
        // Menu icons act only when expanded. When collapsed, tapping any of them expands the menu
        // instead of toggling it.
        if (expanded) {
            if (id == R.id.menu_icon_1) {
                selectedMenu = 0;
                onCameraClicked(true, true);
            } else if (id == R.id.menu_icon_2) {
                selectedMenu = 1;
                setScreenshotEnable(true);
            } else if (id == R.id.menu_icon_3) {
                selectedMenu = 2;
                setBrushEnable(true);
            } else if (id == R.id.menu_icon_4) {
                selectedMenu = 3;
                setRecordFloatEnable(true);
            }
        } else {
            if (id == R.id.menu_icon_1
                    || id == R.id.menu_icon_2
                    || id == R.id.menu_icon_3
                    || id == R.id.menu_icon_4) expandMenu();
        }
    }

    /**
     * Runs on every measure pass, so the endpoints always match the latest measured width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateLayoutForWidth(getMeasuredWidth());
    }

    /**
     * Also recomputes on a size change, with the new width passed directly.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayoutForWidth(w);
    }

    /**
     * Public so owners can reload the four icon states from AppSettings after the settings change
     * elsewhere. It only updates the icons and does not touch the floating windows.
     */
    public void syncSelectedStates() {
        cameraIcon.setSelected(AppSettings.getInstance().isCameraShow());

        screenshotIcon.setSelected(AppSettings.getInstance().isScreenShotShow());

        brushIcon.setSelected(AppSettings.getInstance().isBrushEnabled());

        floatIcon.setSelected(AppSettings.getInstance().isRecordFloatBallEnabled());
    }

}
