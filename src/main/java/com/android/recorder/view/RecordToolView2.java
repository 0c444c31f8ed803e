/*
 * A vertical toolbar with a storage summary (ring view and percentage text), an arrow, and a row
 * of four toggle cells (camera, screenshot, brush, floating ball). The row's height is driven from
 * outside: the owner calls setMenuIconLayoutHeight with an offset and receives arrow taps through
 * ExpandedCollapsedListener. This view runs no animation itself. Each toggle flips its icon,
 * recolors its label to the theme or secondary color, saves the value to AppSettings and updates
 * the floating windows.
 */
package com.android.recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class RecordToolView2 extends LinearLayout implements View.OnClickListener {
    /**
     * Full height of the menu row. It is public so the owner can compute the offsets passed to
     * setMenuIconLayoutHeight.
     */
    public final int itemHeight;
    private AppCompatImageView arrow;
    private AppCompatImageView storageIcon;
    private TextView sizeText;
    private StorageRoundView sizeView;
    private TextView sizePercentText;
    private View menuIconLayout;
    private AppCompatImageView cameraIcon;
    private AppCompatImageView screenshotIcon;
    private AppCompatImageView brushIcon;
    private AppCompatImageView floatIcon;
    private TextView cameraText;
    private TextView screenshotText;
    private TextView brushText;
    private TextView floatText;
    /**
     * Index 0 to 3 of the last menu cell tapped, in the order camera, screenshot, brush, floating
     * ball.
     */
    private int selectedMenu = 0;
    private StorageDialog storageDialog;
    /**
     * Receives arrow taps. While it is null, the arrow does nothing.
     */
    private ExpandedCollapsedListener listener;

    public RecordToolView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordToolView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemHeight = context.getResources().getDimensionPixelOffset(R.dimen.record_tool_2_view_item_height_2);
        initViews();
        syncSelectedStates();
        // An offset of −itemHeight gives a height of 0, so the row starts hidden and the arrow
        // starts unselected.
        setMenuIconLayoutHeight(-itemHeight);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_record_tool_2, this);
        arrow = findViewById(R.id.arrow);
        arrow.setOnClickListener(this);
        // The storage layout and the storage size view both open the storage dialog in onClick.
        findViewById(R.id.record_size_layout).setOnClickListener(this);
        findViewById(R.id.record_size).setOnClickListener(this);
        storageIcon = findViewById(R.id.record_storage_icon);
        sizeText = findViewById(R.id.record_size_text);
        sizeView = findViewById(R.id.record_size_view);
        // Sets the ring's stroke width to 3 dp.
        sizeView.setLineSize(DimenUtils.dp2px(getContext(), 3.0F));
        sizePercentText = findViewById(R.id.record_size_text_percent);
        menuIconLayout = findViewById(R.id.menu_icon_layout);

        // The whole cell is the click target, not just the icon.
        findViewById(R.id.menu_layout_1).setOnClickListener(this);
        cameraIcon = findViewById(R.id.menu_icon_1);
        cameraText = findViewById(R.id.menu_text_1);

        findViewById(R.id.menu_layout_2).setOnClickListener(this);
        screenshotIcon = findViewById(R.id.menu_icon_2);
        screenshotText = findViewById(R.id.menu_text_2);

        findViewById(R.id.menu_layout_3).setOnClickListener(this);
        brushIcon = findViewById(R.id.menu_icon_3);
        brushText = findViewById(R.id.menu_text_3);

        findViewById(R.id.menu_layout_4).setOnClickListener(this);
        floatIcon = findViewById(R.id.menu_icon_4);
        floatText = findViewById(R.id.menu_text_4);
    }

    /**
     * Same three-way gate as the other toggles, plus a camera-permission check. The label is
     * recolored after the flip so its color matches the new state.
     */
    private void onCameraClicked(boolean showPermissionTips, boolean isShow) {
        if (RecordManager.getInstance().isRecordSupportedIn(getContext())) {
            if (CameraPermission.hasPermission(getContext())) {
                cameraIcon.setSelected(!cameraIcon.isSelected());
                cameraText.setTextColor(getResources().getColor(cameraIcon.isSelected() ? R.color.theme_color : R.color.setting_sub1_color));
                AppSettings.getInstance().setCameraShow(cameraIcon.isSelected());
                if (cameraIcon.isSelected()) FloatWindowController.getInstance().showCameraPreview();
                else FloatWindowController.getInstance().removeCameraPreview(true);
                EventBus.getDefault().post(new FlagHolder());
            } else if (isShow) {
                CameraPermission.requestPermission(getContext());
            }
        } else if (showPermissionTips) {
            OverlayPermission.requestOverlay(getContext());
        }
    }

    /**
     * Toggles the brush, recolors its label and switches floating mode on the controller whichever
     * way the icon flipped.
     */
    private void setBrushEnable(boolean showPermissionTips) {
        if (RecordManager.getInstance().isRecordSupportedIn(getContext())) {
            brushIcon.setSelected(!brushIcon.isSelected());
            brushText.setTextColor(getResources().getColor(brushIcon.isSelected() ? R.color.theme_color : R.color.setting_sub1_color));
            AppSettings.getInstance().setBrushEnabled(brushIcon.isSelected());
            FloatWindowController.getInstance().toggleFloatingMode();
            EventBus.getDefault().post(new FlagHolder());
        } else if (showPermissionTips) {
            OverlayPermission.requestOverlay(getContext());
        }
    }

    /**
     * Shows the floating buttons when turned on and removes the main button when turned off. No
     * FlagHolder event is posted here.
     */
    private void setRecordFloatEnable(boolean showPermissionTips) {
        if (RecordManager.getInstance().isRecordSupportedIn(getContext())) {
            floatIcon.setSelected(!floatIcon.isSelected());
            floatText.setTextColor(getResources().getColor(floatIcon.isSelected() ? R.color.theme_color : R.color.setting_sub1_color));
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
     * Saves the screenshot setting and refreshes the side button so it reflects the new value.
     */
    private void setScreenshotEnable(boolean showPermissionTips) {
        if (RecordManager.getInstance().isRecordSupportedIn(getContext())) {
            screenshotIcon.setSelected(!screenshotIcon.isSelected());
            screenshotText.setTextColor(getResources().getColor(screenshotIcon.isSelected() ? R.color.theme_color : R.color.setting_sub1_color));
            AppSettings.getInstance().setScreenShotShow(screenshotIcon.isSelected());
            FloatWindowController.getInstance().updateSideButton();
            EventBus.getDefault().post(new FlagHolder());
        } else if (showPermissionTips) {
            OverlayPermission.requestOverlay(getContext());
        }
    }

    /**
     * Reloads all four selections from AppSettings and recolors the labels to match, without
     * touching the floating windows.
     */
    public void syncSelectedStates() {
        cameraIcon.setSelected(AppSettings.getInstance().isCameraShow());
        cameraText.setTextColor(getResources().getColor(cameraIcon.isSelected() ? R.color.theme_color : R.color.setting_sub1_color));

        screenshotIcon.setSelected(AppSettings.getInstance().isScreenShotShow());
        screenshotText.setTextColor(getResources().getColor(screenshotIcon.isSelected() ? R.color.theme_color : R.color.setting_sub1_color));

        brushIcon.setSelected(AppSettings.getInstance().isBrushEnabled());
        brushText.setTextColor(getResources().getColor(brushIcon.isSelected() ? R.color.theme_color : R.color.setting_sub1_color));

        floatIcon.setSelected(AppSettings.getInstance().isRecordFloatBallEnabled());
        floatText.setTextColor(getResources().getColor(floatIcon.isSelected() ? R.color.theme_color : R.color.setting_sub1_color));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.arrow) {
            if (listener != null) {
                // Expansion is requested when the row is under half its full height. For example,
                // with itemHeight 200 a height of 80 requests expand. The arrow is updated at
                // once, and setMenuIconLayoutHeight resets it from the real height later.
                boolean expand = menuIconLayout.getHeight() < itemHeight / 2f;
                listener.onExpandedChanged(expand);
                arrow.setSelected(expand);
            }
            return;
        } else if (id == R.id.record_size) {
            storageDialog = new StorageDialog(getContext());
            storageDialog.show();
            return;
        }
        if (id == R.id.record_size_layout) {
            storageDialog = new StorageDialog(getContext());
            storageDialog.show();
            return;
        }
        // Menu cells toggle in any row height, with no expanded check.
        if (id == R.id.menu_layout_1) {
            selectedMenu = 0;
            onCameraClicked(true, true);
        } else if (id == R.id.menu_layout_2) {
            selectedMenu = 1;
            setScreenshotEnable(true);
        } else if (id == R.id.menu_layout_3) {
            selectedMenu = 2;
            setBrushEnable(true);
        } else if (id == R.id.menu_layout_4) {
            selectedMenu = 3;
            setRecordFloatEnable(true);
        }
    }

    /**
     * The argument is an offset from full height, and its sign is ignored. With itemHeight 200, 0
     * gives 200, −150 gives 50 with the arrow unselected, and 60 gives 140 with the arrow
     * selected. Offsets beyond ±200 produce a negative height that is clamped to 0. The arrow is
     * tested before the clamp.
     */
    public void setMenuIconLayoutHeight(int height) {
        height = itemHeight - Math.abs(height);
        ViewGroup.LayoutParams params = menuIconLayout.getLayoutParams();
        arrow.setSelected(height > itemHeight / 2f);
        params.height = Math.max(0, Math.min(itemHeight, height));
        menuIconLayout.setLayoutParams(params);
    }

    /**
     * Pass null to make the arrow inert.
     */
    public void setOnExpandedCollapsedListener(ExpandedCollapsedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the direction requested by an arrow tap: true to expand, false to collapse.
     */
    public interface ExpandedCollapsedListener {
        void onExpandedChanged(boolean expand);
    }
}
