/*
 * Floating ball settings screen where the menu tools are edited in place: each customizable slot
 * in the idle and recording previews opens a CompactFloatMenu anchored to it. setupViews takes the
 * two tool-name lists from FloatWindowController and holds them as fields. onItemSelected swaps
 * one name in place, and onMenuDismissed rebinds the previews from those lists and writes both to
 * AppSettings. Each slot stores its current name as its view tag, and onClick reads that tag to
 * seed the picker. All clicks, including the option toggles, are refused with a toast while a
 * recording or countdown is active.
 */
package com.android.recorder.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.event.RecordItem;
import com.android.recorder.dialog.CompactFloatMenu;
import com.android.recorder.dialog.FloatMenuPopup;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomToolbarLayout;
import com.android.recorder.view.SwitchButton;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import tool.video.screen.recorder.R;

public class CustomFloatBallActivity3 extends BaseActivity implements View.OnClickListener, CompactFloatMenu.CompactFloatMenuListener {


    private SwitchButton hideWindowSwitch;

    private AppCompatImageView hideTimeAndMinimizeSwitch;
    private AppCompatImageView alwaysShowTimeSwitch;

    /**
     * Tool names for the idle and recording previews, held as fetched in setupViews. bindMenuItems
     * reads three and two entries respectively, and onItemSelected edits them in place.
     */
    private List<String> nonRecordMenuItems;
    private List<String> recordMenuItems;
    /**
     * Slot 1 of the idle preview and slots 1 and 2 of the recording preview hold fixed entries.
     * The remaining slots show the listed tools.
     */
    private AppCompatImageView nonRecordIcon1;
    private TextView nonRecordTitle1;
    private AppCompatImageView nonRecordIcon2;
    private TextView nonRecordTitle2;
    private AppCompatImageView nonRecordIcon3;
    private TextView nonRecordTitle3;
    private AppCompatImageView nonRecordIcon4;
    private TextView nonRecordTitle4;
    private AppCompatImageView recordIcon1;
    private TextView recordTitle1;
    private AppCompatImageView recordIcon2;
    private TextView recordTitle2;
    private AppCompatImageView recordIcon3;
    private TextView recordTitle3;
    private AppCompatImageView recordIcon4;
    private TextView recordTitle4;

    private void initUI() {
        boolean hideTime = AppSettings.getInstance().isHideRecordingTime();
        updateSwitches(hideTime);
        bindMenuItems();
    }

    private void updateSwitches(boolean hideTime) {
        hideTimeAndMinimizeSwitch.setSelected(hideTime);
        alwaysShowTimeSwitch.setSelected(!hideTime);
    }

    /**
     * Binds every slot from the current lists. Fixed slots get constant icons and strings, and the
     * recording side also has its background removed. Customizable slots get the small outlined
     * background, their tool's icon and label from FloatMenuPopup, and the tool name as tag.
     * Example: with nonRecordMenuItems [A, B, C], nonRecordIcon3 shows B's icon and carries tag B.
     */
    private void bindMenuItems() {

        nonRecordIcon1.setImageResource(R.drawable.ic_start);
        nonRecordTitle1.setText(R.string.start_record);

        String item1 = nonRecordMenuItems.get(0);
        nonRecordIcon2.setBackgroundResource(R.drawable.bg_line_recording_menu_item_small);
        nonRecordIcon2.setImageResource(FloatMenuPopup.getIconRes(item1));
        nonRecordIcon2.setTag(item1);
        nonRecordTitle2.setText(FloatMenuPopup.getLabelRes(item1));

        String item2 = nonRecordMenuItems.get(1);
        nonRecordIcon3.setBackgroundResource(R.drawable.bg_line_recording_menu_item_small);
        nonRecordIcon3.setImageResource(FloatMenuPopup.getIconRes(item2));
        nonRecordIcon3.setTag(item2);
        nonRecordTitle3.setText(FloatMenuPopup.getLabelRes(item2));

        String item3 = nonRecordMenuItems.get(2);
        nonRecordIcon4.setBackgroundResource(R.drawable.bg_line_recording_menu_item_small);
        nonRecordIcon4.setImageResource(FloatMenuPopup.getIconRes(item3));
        nonRecordIcon4.setTag(item3);
        nonRecordTitle4.setText(FloatMenuPopup.getLabelRes(item3));

        recordIcon1.setImageResource(R.drawable.ic_stop);
        // The background is cleared explicitly so fixed entries do not keep the outlined frame
        // used by editable slots.
        recordIcon1.setBackgroundDrawable(null);
        recordTitle1.setText(R.string.stop);

        recordIcon2.setImageResource(R.drawable.ic_pause);
        recordIcon2.setBackgroundDrawable(null);
        recordTitle2.setText(R.string.pause);

        String item4 = recordMenuItems.get(0);
        recordIcon3.setBackgroundResource(R.drawable.bg_line_recording_menu_item_small);
        recordIcon3.setImageResource(FloatMenuPopup.getIconRes(item4));
        recordIcon3.setTag(item4);
        recordTitle3.setText(FloatMenuPopup.getLabelRes(item4));

        String item5 = recordMenuItems.get(1);
        recordIcon4.setBackgroundResource(R.drawable.bg_line_recording_menu_item_small);
        recordIcon4.setImageResource(FloatMenuPopup.getIconRes(item5));
        recordIcon4.setTag(item5);
        recordTitle4.setText(FloatMenuPopup.getLabelRes(item5));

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

        // Fetched before initUI runs at the end of setupViews. onItemSelected later edits these
        // same list objects, and onMenuDismissed stores them.
        nonRecordMenuItems = FloatWindowController.getInstance().getPrimaryToolNames();
        recordMenuItems = FloatWindowController.getInstance().getSecondaryToolNames();

        hideWindowSwitch = findViewById(R.id.recoding_hide_window_switch);
        hideWindowSwitch.setOnClickListener(this);
        hideWindowSwitch.setBackgroundColorChecked(getResources().getColor(R.color.theme_color));
        hideWindowSwitch.setSelected(AppSettings.getInstance().isHideWindow());

        findViewById(R.id.hide_time_and_minimize).setOnClickListener(this);
        findViewById(R.id.always_show_time).setOnClickListener(this);


        hideTimeAndMinimizeSwitch = findViewById(R.id.hide_time_and_minimize_switch);
        alwaysShowTimeSwitch = findViewById(R.id.always_show_time_switch);

        View nonRecordPreview = findViewById(R.id.non_record_preview);
        // Gives the preview's content container the settings-screen background.
        nonRecordPreview.findViewById(com.prisario.ffmpegtrimlib.R.id.content).setBackgroundResource(R.drawable.bg_record_menu_window_view_2);
        nonRecordIcon1 = nonRecordPreview.findViewById(R.id.icon_1);
        // All four icons get this listener, but onClick only opens a picker for slots 2 to 4. A
        // tap on slot 1 passes the guard and then matches no branch.
        nonRecordIcon1.setOnClickListener(this);
        nonRecordTitle1 = nonRecordPreview.findViewById(R.id.title_1);
        nonRecordTitle1.setTextColor(getResources().getColor(R.color.setting_text_color));

        nonRecordIcon2 = nonRecordPreview.findViewById(R.id.icon_2);
        nonRecordIcon2.setOnClickListener(this);
        nonRecordTitle2 = nonRecordPreview.findViewById(R.id.title_2);
        nonRecordTitle2.setTextColor(getResources().getColor(R.color.setting_text_color));


        nonRecordIcon3 = nonRecordPreview.findViewById(R.id.icon_3);
        nonRecordIcon3.setOnClickListener(this);
        nonRecordTitle3 = nonRecordPreview.findViewById(R.id.title_3);
        nonRecordTitle3.setTextColor(getResources().getColor(R.color.setting_text_color));


        nonRecordIcon4 = nonRecordPreview.findViewById(R.id.icon_4);
        nonRecordIcon4.setOnClickListener(this);
        nonRecordTitle4 = nonRecordPreview.findViewById(R.id.title_4);
        nonRecordTitle4.setTextColor(getResources().getColor(R.color.setting_text_color));


        View recordingPreview = findViewById(R.id.recording_preview);
        recordingPreview.findViewById(com.prisario.ffmpegtrimlib.R.id.content).setBackgroundResource(R.drawable.bg_record_menu_window_view_2);
        recordIcon1 = recordingPreview.findViewById(R.id.icon_1);
        // The stop and pause slots are listened to as well, and onClick likewise has no branch for
        // them.
        recordIcon1.setOnClickListener(this);
        recordTitle1 = recordingPreview.findViewById(R.id.title_1);
        recordTitle1.setTextColor(getResources().getColor(R.color.setting_text_color));

        recordIcon2 = recordingPreview.findViewById(R.id.icon_2);
        recordIcon2.setOnClickListener(this);
        recordTitle2 = recordingPreview.findViewById(R.id.title_2);
        recordTitle2.setTextColor(getResources().getColor(R.color.setting_text_color));


        recordIcon3 = recordingPreview.findViewById(R.id.icon_3);
        recordIcon3.setOnClickListener(this);
        recordTitle3 = recordingPreview.findViewById(R.id.title_3);
        recordTitle3.setTextColor(getResources().getColor(R.color.setting_text_color));


        recordIcon4 = recordingPreview.findViewById(R.id.icon_4);
        recordIcon4.setOnClickListener(this);
        recordTitle4 = recordingPreview.findViewById(R.id.title_4);
        recordTitle4.setTextColor(getResources().getColor(R.color.setting_text_color));
        // Last step, after every slot field above is assigned, because bindMenuItems writes to all
        // of them.
        initUI();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_float_ball_3;
    }

    @Override
    public void onMenuDismissed(String menuName) {
        initUI();
        AppSettings.getInstance().setNonRecordingMenuSelect(nonRecordMenuItems);
        AppSettings.getInstance().setRecordingMenuSelect(recordMenuItems);
    }

    /**
     * Example: with recordMenuItems [A, B], oldLabel B and newLabel C, indexOf gives 1, remove
     * leaves [A], and add(1, C) gives [A, C]. oldLabel must be in the list, since indexOf would
     * return -1 and add(-1, …) throws IndexOutOfBoundsException. indexOf and remove both act on
     * the first match, so duplicates stay aligned. An unknown menu name changes nothing.
     */
    @Override
    public void onItemSelected(String menuName, String oldLabel, String newLabel) {
        // Replace the old entry with the new one at the same position
        switch (menuName) {
            case "NonRecordingMenu":
                // For the idle menu, the list edit sits between removeSecondaryTools and
                // rebuildToolbar on the controller, while the recording branch edits only its
                // list. Nothing is saved until onMenuDismissed.
                FloatWindowController.getInstance().removeSecondaryTools();
                int index = nonRecordMenuItems.indexOf(oldLabel);
                nonRecordMenuItems.remove(oldLabel);
                nonRecordMenuItems.add(index, newLabel);
                FloatWindowController.getInstance().rebuildToolbar();
                break;
            case "RecordingMenu":
                int index2 = recordMenuItems.indexOf(oldLabel);
                recordMenuItems.remove(oldLabel);
                recordMenuItems.add(index2, newLabel);
                break;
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
        // Flip, persist the new selection, then post on the default EventBus, the same sequence
        // the other option toggles use.
        if (id == R.id.recoding_hide_window_switch) {
            hideWindowSwitch.setSelected(!hideWindowSwitch.isSelected());
            AppSettings.getInstance().setHideWindow(hideWindowSwitch.isSelected());
            EventBus.getDefault().post(new RecordItem(7));
        } else if (id == R.id.hide_time_and_minimize) {
            AppSettings.getInstance().setHideRecordingTime(true);
            updateSwitches(true);
        } else if (id == R.id.always_show_time) {
            AppSettings.getInstance().setHideRecordingTime(false);
            updateSwitches(false);
        } else {
            // Identity checks map the tapped icon to its menu. The tag set in bindMenuItems is the
            // slot's current tool name, and the picker receives it together with the full list for
            // that state. The menu name string must match a case in onItemSelected.
            if (v == nonRecordIcon2 || v == nonRecordIcon3 || v == nonRecordIcon4) {
                CompactFloatMenu compactFloatMenu = new CompactFloatMenu(this, "NonRecordingMenu");
                String label = (String) v.getTag();
                compactFloatMenu.setSelection(label, nonRecordMenuItems);
                compactFloatMenu.setListener(this);
                compactFloatMenu.show(v);
            } else if (v == recordIcon3 || v == recordIcon4) {
                // Only slots 3 and 4 of the recording preview are editable, so stop and pause stay
                // fixed.
                CompactFloatMenu compactFloatMenu = new CompactFloatMenu(this, "RecordingMenu");
                String label = (String) v.getTag();
                compactFloatMenu.setSelection(label, recordMenuItems);
                compactFloatMenu.setListener(this);
                compactFloatMenu.show(v);
            }

        }
    }
}
