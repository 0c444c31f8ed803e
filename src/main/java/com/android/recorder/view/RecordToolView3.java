/*
 * A home-screen tool bar with a storage readout and four toggle menus. Every toggle first checks
 * that recording is supported, which is also the overlay permission gate, and the first toggle
 * also checks camera permission. A click stores the tapped menu in selectedMenu. When an outside
 * caller later forwards an activity or permission result, that same toggle runs again without
 * asking for permission a second time. Each toggle flips its icon's selected state, saves it in
 * AppSettings and updates FloatWindowController. refreshStorage copies the RecordSettings figures
 * into the text, round view, progress bar and any open dialog.
 */
package com.android.recorder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.dialog.StorageDialog;
import com.android.recorder.settings.ActivityLauncher2;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.DecimalMath;
import com.android.recorder.settings.RecordSettings;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.DimenUtils;
import com.lb.library.LogUtil;

import org.greenrobot.eventbus.EventBus;

import prisario.util.permission.CameraPermission;
import prisario.util.permission.OverlayPermission;

import tool.video.screen.recorder.R;

public class RecordToolView3 extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the last storage dialog opened by a click so refreshStorage can update it. It is null
     * until the first click, and each click replaces it with a new dialog.
     */
    private StorageDialog sizeDialog;

    private TextView recordSizeText;
    private StorageRoundView storageRoundView;
    private TextView percentText;
    private RecorderProgressBar progressBar;
    /**
     * Each icon's selected state mirrors the saved on/off setting of its menu; the toggle methods
     * flip the icon first and then save that state.
     */
    private AppCompatImageView menuIcon1, menuIcon2, menuIcon3, menuIcon4;

    // 当前点击的 菜单 （0就是第一个菜单、1就是第二个菜单、2就是第三个菜单、3就是第四个菜单）
    private int selectedMenu = 0;

    public RecordToolView3(Context context, AttributeSet attrs) {
        // Delegates with a defStyleAttr of 0, so both constructors share one setup path.
        this(context, attrs, 0);
    }

    public RecordToolView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must come before syncMenuIcons, because syncMenuIcons uses the menuIcon
        // fields, which stay null until initViews has inflated the layout and looked them up.
        initViews();
        syncMenuIcons();
    }

    private void initViews() {
        // Inflating with this as the root attaches the children to this LinearLayout, so the
        // findViewById lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_record_tool_3, this);

        findViewById(R.id.record_size).setOnClickListener(this);

        recordSizeText = findViewById(R.id.record_size_text);

        storageRoundView = findViewById(R.id.record_size_view);
        storageRoundView.setLineSize(DimenUtils.dp2px(getContext(), 3f));
        percentText = findViewById(R.id.record_size_text_percent);

        progressBar = findViewById(R.id.record_size_progress);

        // The click listener is on the whole menu layout; the icon field is kept only to show and
        // read the selected state.
        findViewById(R.id.menu_layout_1).setOnClickListener(this);
        menuIcon1 = findViewById(R.id.menu_icon_1);
        findViewById(R.id.menu_layout_2).setOnClickListener(this);
        menuIcon2 = findViewById(R.id.menu_icon_2);
        findViewById(R.id.menu_layout_3).setOnClickListener(this);
        menuIcon3 = findViewById(R.id.menu_icon_3);
        findViewById(R.id.menu_layout_4).setOnClickListener(this);
        menuIcon4 = findViewById(R.id.menu_icon_4);

        // 0：显示进度条，1：显示圆形存储视图
        switch (ActivityLauncher2.getLaunchMode()) {
            // Launch mode 0 shows the bar and 1 shows the round view; any other value leaves both
            // at the visibility the layout defines.
            case 0:
                findViewById(R.id.record_size_round_layout).setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                break;
            case 1:
                findViewById(R.id.record_size_round_layout).setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
        }
    }


    // ===== 更多-仅能用于自身的点击事件，不允许外部调用。

    private void toggleMenuOne(boolean isNeedPermission, boolean isPermissionChanged) {
        // 需要 悬浮窗权限 -- 弹出授权悬浮窗弹窗
        if (!RecordManager.getInstance().isRecordSupportedIn(getContext())) {
            // A click passes (true, true), so both permissions may be requested. The
            // activity-result replay passes (false, true), so only camera permission is asked for
            // again. The permission-result replay passes (false, false), so nothing is requested.
            if (isNeedPermission) {
                OverlayPermission.requestOverlay(getContext());
            }
            // Returning early leaves the icon and the saved setting unchanged; the toggle only
            // takes effect when a later replay passes both checks.
            return;
        }
        // 再需要 另一项权限 -- 未授予时按需发起请求
        if (!CameraPermission.hasPermission(getContext())) {
            if (isPermissionChanged) {
                CameraPermission.requestPermission(getContext());
            }
            return;
        }

        // The icon is flipped first and its new state is then saved, so the saved value always
        // matches the icon.
        menuIcon1.setSelected(!menuIcon1.isSelected());
        AppSettings.getInstance().setCameraShow(menuIcon1.isSelected());

        // 去显示和隐藏 悬浮图标
        if (menuIcon1.isSelected()) {
            FloatWindowController.getInstance().showButtons();
        } else {
            FloatWindowController.getInstance().removeMainButton(true);
        }
        // After the setting is saved, a new FlagHolder, built with no arguments, is posted on the
        // default EventBus.
        EventBus.getDefault().post(new FlagHolder());
    }

    // --- 截屏

    // 设置屏幕截屏
    private void setScreenshotEnable(boolean isNeedPermission) {
        // 再需要 程序 悬浮窗权限 -- 弹出授权悬浮窗弹窗
        if (!RecordManager.getInstance().isRecordSupportedIn(getContext())) {
            // Only the overlay check applies here; a click passes true and the activity-result
            // replay passes false.
            if (isNeedPermission) {
                OverlayPermission.requestOverlay(getContext());
            }
            return;
        }

        menuIcon2.setSelected(!menuIcon2.isSelected());
        AppSettings.getInstance().setScreenShotShow(menuIcon2.isSelected());

        // Runs only after AppSettings holds the new screenshot state.
        FloatWindowController.getInstance().updateSideButton();
        EventBus.getDefault().post(new FlagHolder());
    }

    // --- 画笔

    // 设置画笔功能
    private void setBrushEnable(boolean isNeedPermission) {

        // 需要 悬浮窗权限 -- 弹出授权悬浮窗弹窗
        if (!RecordManager.getInstance().isRecordSupportedIn(getContext())) {
            if (isNeedPermission) {
                OverlayPermission.requestOverlay(getContext());
            }
            return;
        }

        // Same flip-then-save order as the other toggles, keeping the icon and the setting equal.
        menuIcon3.setSelected(!menuIcon3.isSelected());

        AppSettings.getInstance().setBrushEnabled(menuIcon3.isSelected());

        FloatWindowController.getInstance().updateSideButton();
        EventBus.getDefault().post(new FlagHolder());

    }


    // --- 悬浮窗

    // 设置录屏悬浮窗功能
    private void setRecordFloatEnable(boolean isNeedPermission) {
        // 需要 悬浮窗权限 才能显示和隐藏 录屏悬浮窗。
        if (!RecordManager.getInstance().isRecordSupportedIn(getContext())) {
            if (isNeedPermission)
                OverlayPermission.requestOverlay(getContext());
            return;
        }

        // Unlike the other three toggles, this one posts no FlagHolder; it shows or removes the
        // record window directly, according to the new state.
        menuIcon4.setSelected(!menuIcon4.isSelected());
        AppSettings.getInstance().setRecordFloatBallEnabled(menuIcon4.isSelected());

        if (menuIcon4.isSelected()) {
            FloatWindowController.getInstance().showRecordWindow();
        } else {
            FloatWindowController.getInstance().removeRecordWindow(true);
        }
    }


    // 外部调用-获取权限后的回调
    public void onActivityResult(int requestCode) {
        LogUtil.debug("DebugLog", "主页工具 onActivityResult");
        // Only request code 4001 is handled. The menu in selectedMenu runs again with
        // isNeedPermission false, so a permission that is still missing does not open another
        // request.
        if (requestCode == 4001) {
            switch (selectedMenu) {
                case 0:
                    toggleMenuOne(false, true);
                    break;
                case 1:
                    setScreenshotEnable(false);
                    break;
                case 2:
                    setBrushEnable(false);
                    break;
                case 3:
                    setRecordFloatEnable(false);
                    // Menu 3 returns here so it skips the showRecordWindow call below, because
                    // setRecordFloatEnable already shows or removes that window itself.
                    return;
                default:
                    return;
            }
            // Reached only for menus 0 to 2, and it runs even when the replayed toggle returned
            // early; for example, after tapping menu 2, code 4001 toggles the brush and then shows
            // the record window.
            FloatWindowController.getInstance().showRecordWindow();
        }
    }

    // 外部调用-权限改变后的回调
    public void onPermissionResult(int requestCode) {
        // Code 7000 is handled only when menu 0 was the last one tapped; both flags are false, so
        // the menu toggles only if both checks now pass.
        if (requestCode == 7000) {
            if (selectedMenu == 0) {
                toggleMenuOne(false, false);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void refreshStorage() {
        // Shows totalSpaceText, a slash, then availableSpaceText.
        recordSizeText.setText(RecordSettings.totalSpaceText + "/" + RecordSettings.availableSpaceText);
        storageRoundView.setProgress(RecordSettings.totalBytes, RecordSettings.availableBytes);
        storageRoundView.animateSweep();

        // Multiplies by 100 before dividing to get a whole percentage; with totalBytes 30 and
        // availableBytes 120, that is 3000 / 120 = 25, shown as "25%".
        percentText.setText(RecordSettings.totalBytes * 100L / RecordSettings.availableBytes + "%");
        // The bar draws progress as a fraction of its length, so it gets the ratio of the same two
        // values from DecimalMath.divideRoundUp2.
        progressBar.setProgress(DecimalMath.divideRoundUp2(RecordSettings.totalBytes, RecordSettings.availableBytes));

        // The dialog exists only after a storage click, so before that no update is made.
        if (sizeDialog != null) {
            sizeDialog.updateStorageInfo();
        }
    }


    // 更改view为当前的开启情况
    public void syncMenuIcons() {
        menuIcon1.setSelected(AppSettings.getInstance().isCameraShow());
        menuIcon2.setSelected(AppSettings.getInstance().isScreenShotShow());
        menuIcon3.setSelected(AppSettings.getInstance().isBrushEnabled());
        // Icon 4 is shown as selected only when recording is supported and the float ball is
        // enabled, so a saved true still shows as off when recording is unsupported.
        menuIcon4.setSelected(RecordManager.getInstance().isRecordSupported() && AppSettings.getInstance().isRecordFloatBallEnabled());
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each of the two storage ids builds a fresh StorageDialog and stores it in sizeDialog,
        // replacing any earlier one.
        if (id == R.id.record_size) {
            sizeDialog = new StorageDialog(getContext());
            sizeDialog.show();
        } else if (id == R.id.record_size_layout) {
            sizeDialog = new StorageDialog(getContext());
            sizeDialog.show();
        } else if (id == R.id.menu_layout_1) {
            // selectedMenu is set before the toggle runs, so a later result callback replays this
            // same menu.
            selectedMenu = 0;
            toggleMenuOne(true, true);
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

}
