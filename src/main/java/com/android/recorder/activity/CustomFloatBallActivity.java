/*
 * Settings screen for the floating ball. It reads the hide-window and hide-recording-time flags
 * from AppSettings and shows them as selected states, and it fills three menu slots from the
 * controller's primary tool names. Each click first checks RecordManager and the countdown, and
 * only when both are idle does it write the changed flag back and refresh the matching views. The
 * customize button opens FloatButtonFunctionActivity with request code 1600, and the return makes
 * initUI rebind the slots. setupViews must assign every view field and menuItems before initUI
 * runs, because initUI dereferences them.
 */
package com.android.recorder.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.event.RecordItem;
import com.android.recorder.dialog.FloatMenuPopup;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomToolbarLayout;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import tool.video.screen.recorder.R;

public class CustomFloatBallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Selected state mirrors AppSettings.isHideWindow and is flipped in onClick.
     */
    private AppCompatImageView hideWindowSwitch;
    private AppCompatImageView recordingStyleImage;
    private AppCompatImageView hideTimeAndMinimizeSwitch;
    private AppCompatImageView alwaysShowTimeSwitch;

    private AppCompatImageView recordingMenuIcon2;
    private TextView recordingMenuText2;
    private AppCompatImageView recordingMenuIcon3;
    private TextView recordingMenuText3;
    private AppCompatImageView recordingMenuIcon4;
    private TextView recordingMenuText4;
    /**
     * Fetched once in setupViews. initUI reads indices 0 to 2, so the list needs at least three
     * entries or get throws IndexOutOfBoundsException.
     */
    private List<String> menuItems;


    /**
     * Rebuilds the preference-driven views: first the time style from AppSettings, then each
     * slot's icon and label looked up from FloatMenuPopup by tool name. For example, entry 0 feeds
     * recordingMenuIcon2 and recordingMenuText2.
     */
    private void initUI() {
        boolean hideTime = AppSettings.getInstance().isHideRecordingTime();
        updateRecordingStyle(hideTime);
        recordingMenuIcon2.setImageResource(FloatMenuPopup.getIconRes(menuItems.get(0)));
        recordingMenuText2.setText(FloatMenuPopup.getLabelRes(menuItems.get(0)));
        recordingMenuIcon3.setImageResource(FloatMenuPopup.getIconRes(menuItems.get(1)));
        recordingMenuText3.setText(FloatMenuPopup.getLabelRes(menuItems.get(1)));
        recordingMenuIcon4.setImageResource(FloatMenuPopup.getIconRes(menuItems.get(2)));
        recordingMenuText4.setText(FloatMenuPopup.getLabelRes(menuItems.get(2)));
    }

    /**
     * Keeps the two time options mutually exclusive. True selects hide-and-minimize, deselects
     * always-show and shows recording_style_1, while false does the reverse with
     * recording_style_2.
     */
    private void updateRecordingStyle(boolean hideTime) {
        recordingStyleImage.setImageResource(hideTime ? R.drawable.recording_style_1 : R.drawable.recording_style_2);
        hideTimeAndMinimizeSwitch.setSelected(hideTime);
        alwaysShowTimeSwitch.setSelected(!hideTime);
    }

    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {
        AppSettings.getInstance().setCustomFloatBallSettingsBridge(false);
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_tool_bar);
        toolbarLayout.setupToolbar(this, getResources().getString(R.string.custom_floating_ball));
        toolbarLayout.setBackIcon(R.drawable.vector_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarLayout.getToolbar().setTitleTextColor(Color.BLACK);


        hideWindowSwitch = findViewById(R.id.recoding_hide_window_switch);
        hideWindowSwitch.setOnClickListener(this);
        hideWindowSwitch.setSelected(AppSettings.getInstance().isHideWindow());


        findViewById(R.id.hide_time_and_minimize).setOnClickListener(this);
        findViewById(R.id.always_show_time).setOnClickListener(this);

        findViewById(R.id.button_function_customize).setOnClickListener(this);
        recordingStyleImage = findViewById(R.id.recording_style_image);
        hideTimeAndMinimizeSwitch = findViewById(R.id.hide_time_and_minimize_switch);
        alwaysShowTimeSwitch = findViewById(R.id.always_show_time_switch);

        recordingMenuIcon2 = findViewById(R.id.recording_menu_2);
        recordingMenuText2 = findViewById(R.id.recording_menu_text_2);
        recordingMenuIcon3 = findViewById(R.id.recording_menu_3);
        recordingMenuText3 = findViewById(R.id.recording_menu_text_3);
        recordingMenuIcon4 = findViewById(R.id.recording_menu_4);
        recordingMenuText4 = findViewById(R.id.recording_menu_text_4);


        // Must come after the slot views are found, because initUI writes into them at once.
        menuItems = FloatWindowController.getInstance().getPrimaryToolNames();
        initUI();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_float_ball;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1600 matches the code passed to FloatButtonFunctionActivity.start in onClick. resultCode
        // is not checked, and the rebind reuses the menuItems list fetched in setupViews.
        if (requestCode == 1600) {
            initUI();
        }
    }

    @Override
    public void onClick(View v) {
        // Settings can only be changed while no recording is in progress
        if (!RecordManager.getInstance().isIdle() || FloatWindowController.getInstance().isCountdownRunning()) {
            // Returning here skips every branch below, including opening the customizer, while a
            // recording or countdown is active.
            ToastUtils.show(this, R.string.not_modify_when_recording);
            return;
        }
        int id = v.getId();
        if (id == R.id.recoding_hide_window_switch) {
            // The view is flipped first and then the new selection is persisted, so view and
            // setting agree. The event on the default EventBus lets subscribers react.
            hideWindowSwitch.setSelected(!hideWindowSwitch.isSelected());
            AppSettings.getInstance().setHideWindow(hideWindowSwitch.isSelected());
            EventBus.getDefault().post(new RecordItem(7));
        } else if (id == R.id.hide_time_and_minimize) {
            // The flag is stored before the views refresh, so the screen shows the saved value.
            AppSettings.getInstance().setHideRecordingTime(true);
            updateRecordingStyle(true);
        } else if (id == R.id.always_show_time) {
            AppSettings.getInstance().setHideRecordingTime(false);
            updateRecordingStyle(false);
        } else if (id == R.id.button_function_customize) {
            FloatButtonFunctionActivity.start(this, 1600);
        }
    }
}
