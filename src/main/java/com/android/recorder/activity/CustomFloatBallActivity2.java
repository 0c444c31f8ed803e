/*
 * Floating ball settings screen that shows two live previews of its menu, one for the idle state
 * and one for recording, next to the hide-window and hide-time options. setupViews finds the
 * toggles and both preview roots, then initUI sets the time switches from AppSettings and calls
 * bindPreview on each root. Tapping a preview title opens FloatButtonFunctionActivity2 with a mode
 * string and request code 1700. On return, both previews are rebound from FloatWindowController,
 * but only when no recording or countdown is active. Option clicks pass through the same recording
 * guard before AppSettings is written.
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
import com.android.recorder.view.SwitchButton;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import tool.video.screen.recorder.R;

public class CustomFloatBallActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Roots of the two previews. bindPreview compares its argument with these by reference to
     * choose which tools to show.
     */
    private View nonRecordPreview;
    private View recordingPreview;
    private SwitchButton hideWindowSwitch;

    private AppCompatImageView hideTimeAndMinimizeSwitch;
    private AppCompatImageView alwaysShowTimeSwitch;

    private void initUI() {
        boolean hideTime = AppSettings.getInstance().isHideRecordingTime();
        updateSwitches(hideTime);
        bindPreview(nonRecordPreview);
        bindPreview(recordingPreview);
    }

    private void updateSwitches(boolean hideTime) {
        hideTimeAndMinimizeSwitch.setSelected(hideTime);
        alwaysShowTimeSwitch.setSelected(!hideTime);
    }

    /**
     * Fills one preview by setting the center icon and the title color of all five slots, then
     * branching on which root was passed. The idle preview puts primary names 0 to 3 into slots 2
     * to 5 and leaves slot 1 as laid out. The recording preview puts fixed pause and stop into
     * slots 1 and 2, and secondary names 0 to 2 into slots 3 to 5. A root that matches neither
     * field gets only the shared styling.
     */
    private void bindPreview(View recordRoot) {
        AppCompatImageView centerIcon = recordRoot.findViewById(R.id.center_icon);
        centerIcon.setImageResource(R.drawable.vector_close);

        AppCompatImageView iconView1 = recordRoot.findViewById(R.id.icon_1);
        TextView textView1 = recordRoot.findViewById(R.id.title_1);

        AppCompatImageView iconView2 = recordRoot.findViewById(R.id.icon_2);
        TextView textView2 = recordRoot.findViewById(R.id.title_2);

        AppCompatImageView iconView3 = recordRoot.findViewById(R.id.icon_3);
        TextView textView3 = recordRoot.findViewById(R.id.title_3);

        AppCompatImageView iconView4 = recordRoot.findViewById(R.id.icon_4);
        TextView textView4 = recordRoot.findViewById(R.id.title_4);

        AppCompatImageView iconView5 = recordRoot.findViewById(R.id.icon_5);
        TextView textView5 = recordRoot.findViewById(R.id.title_5);

        int textColor = getResources().getColor(R.color.setting_text_color);
        textView1.setTextColor(textColor);
        textView2.setTextColor(textColor);
        textView3.setTextColor(textColor);
        textView4.setTextColor(textColor);
        textView5.setTextColor(textColor);

        if (nonRecordPreview == recordRoot) {
            // Fetched fresh on each bind, so a return from the editor shows the current names. At
            // least four entries are needed, or get throws IndexOutOfBoundsException.
            List<String> menuNames = FloatWindowController.getInstance().getPrimaryToolNames();
            iconView2.setImageResource(FloatMenuPopup.getIconRes(menuNames.get(0)));
            textView2.setText(FloatMenuPopup.getLabelRes(menuNames.get(0)));

            iconView3.setImageResource(FloatMenuPopup.getIconRes(menuNames.get(1)));
            textView3.setText(FloatMenuPopup.getLabelRes(menuNames.get(1)));

            iconView4.setImageResource(FloatMenuPopup.getIconRes(menuNames.get(2)));
            textView4.setText(FloatMenuPopup.getLabelRes(menuNames.get(2)));

            iconView5.setImageResource(FloatMenuPopup.getIconRes(menuNames.get(3)));
            textView5.setText(FloatMenuPopup.getLabelRes(menuNames.get(3)));
        } else if (recordingPreview == recordRoot) {
            iconView1.setImageResource(R.drawable.ic_pause);
            textView1.setText(R.string.pause);

            iconView2.setImageResource(R.drawable.ic_stop);
            textView2.setText(R.string.stop);


            // Also fetched on each bind, and needs at least three entries.
            List<String> menuNames = FloatWindowController.getInstance().getSecondaryToolNames();
            iconView3.setImageResource(FloatMenuPopup.getIconRes(menuNames.get(0)));
            textView3.setText(FloatMenuPopup.getLabelRes(menuNames.get(0)));

            iconView4.setImageResource(FloatMenuPopup.getIconRes(menuNames.get(1)));
            textView4.setText(FloatMenuPopup.getLabelRes(menuNames.get(1)));

            iconView5.setImageResource(FloatMenuPopup.getIconRes(menuNames.get(2)));
            textView5.setText(FloatMenuPopup.getLabelRes(menuNames.get(2)));
        }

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
        // Uses the theme color for the checked state.
        hideWindowSwitch.setBackgroundColorChecked(getResources().getColor(R.color.theme_color));
        hideWindowSwitch.setSelected(AppSettings.getInstance().isHideWindow());

        findViewById(R.id.hide_time_and_minimize).setOnClickListener(this);
        findViewById(R.id.always_show_time).setOnClickListener(this);

        findViewById(R.id.non_recording_title).setOnClickListener(this);
        findViewById(R.id.recording_title).setOnClickListener(this);


        hideTimeAndMinimizeSwitch = findViewById(R.id.hide_time_and_minimize_switch);
        alwaysShowTimeSwitch = findViewById(R.id.always_show_time_switch);


        nonRecordPreview = findViewById(R.id.non_record_preview);
        recordingPreview = findViewById(R.id.recording_preview);

        // Runs last, because initUI and bindPreview dereference the switch and preview fields
        // assigned above.
        initUI();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_float_ball_2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1700 matches the code both title clicks pass to FloatButtonFunctionActivity2.start, and
        // resultCode is ignored. During a recording or countdown the previews keep their old
        // content, and the time switches are not refreshed here in either case.
        if (requestCode == 1700) {
            if (RecordManager.getInstance().isIdle() && !FloatWindowController.getInstance().isCountdownRunning()) {
                bindPreview(nonRecordPreview);
                bindPreview(recordingPreview);
            }
        }

    }

    @Override
    public void onClick(View v) {

        // Settings can only be changed while no recording is in progress
        if (!RecordManager.getInstance().isIdle() || FloatWindowController.getInstance().isCountdownRunning()) {
            ToastUtils.show(this, R.string.not_modify_when_recording);
            return;
        }

        int id = v.getId();
        if (id == R.id.recoding_hide_window_switch) {
            // The view is flipped, the new selection is persisted so view and setting agree, and
            // an event is posted on the default EventBus so subscribers can react.
            hideWindowSwitch.setSelected(!hideWindowSwitch.isSelected());
            AppSettings.getInstance().setHideWindow(hideWindowSwitch.isSelected());
            EventBus.getDefault().post(new RecordItem(7));
        } else if (id == R.id.hide_time_and_minimize) {
            AppSettings.getInstance().setHideRecordingTime(true);
            updateSwitches(true);
        } else if (id == R.id.always_show_time) {
            AppSettings.getInstance().setHideRecordingTime(false);
            updateSwitches(false);
        } else if (id == R.id.non_recording_title) {
            // The mode string tells the editor which preview's tools to edit. Both titles share
            // request code 1700, so onActivityResult rebinds both previews whichever one was
            // edited.
            FloatButtonFunctionActivity2.start(this, "non_record", 1700);
        } else if (id == R.id.recording_title) {
            FloatButtonFunctionActivity2.start(this, "recording", 1700);
        }
    }
}
