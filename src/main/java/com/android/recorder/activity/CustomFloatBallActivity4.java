/*
 * Settings screen for the floating ball. It toggles whether the floating window hides during
 * recording, picks between hiding the recording time with minimizing or always showing it, and
 * swaps which tool sits in each slot of the two floating-ball menus. setupViews binds the views,
 * takes both tool-name lists from FloatWindowController and paints them through initUI. Tapping a
 * slot opens a FloatButtonMenu tagged NonRecordingMenu or RecordingMenu. onItemSelected swaps the
 * chosen name into the matching list in place, and onMenuDismissed repaints and saves both lists
 * to AppSettings. Any tap is refused with a toast while recording or while the countdown runs.
 */
package com.android.recorder.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.event.RecordItem;
import com.android.recorder.dialog.FloatButtonMenu;
import com.android.recorder.dialog.FloatMenuPopup;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.BackgroundPicker;
import com.android.recorder.view.CustomToolbarLayout;
import com.android.recorder.view.SwitchButton;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import tool.video.screen.recorder.R;

/**
 * Handles its own view clicks and receives the select and dismiss callbacks of every
 * FloatButtonMenu it opens.
 */
public class CustomFloatBallActivity4 extends BaseActivity
    implements View.OnClickListener, FloatButtonMenu.MenuListener {

  private SwitchButton recordingHideSwitch;
  private AppCompatImageView hideTimeAndMinimizeSwitch;
  private AppCompatImageView alwaysShowTimeSwitch;
  private View nonRecordBg2;
  private AppCompatImageView nonRecordIcon2;
  private View nonRecordBg3;
  private AppCompatImageView nonRecordIcon3;
  private View nonRecordBg4;
  private AppCompatImageView nonRecordIcon4;
  private View nonRecordBg5;
  private AppCompatImageView nonRecordIcon5;
  private View recordingBg3;
  private AppCompatImageView recordingIcon3;
  private View recordingBg4;
  private AppCompatImageView recordingIcon4;
  private View recordingBg5;
  private AppCompatImageView recordingIcon5;
  /**
   * Tool names in slot order. Index 0 to 3 fill non-record slots 2 to 5. onItemSelected edits the
   * list in place, and onMenuDismissed saves it.
   */
  private List<String> nonRecordMenus;
  /**
   * Tool names for recording slots 3 to 5 at index 0 to 2, edited and saved like nonRecordMenus.
   */
  private List<String> recordingMenus;

  /**
   * Receives every result forwarded from onActivityResult.
   */
  private BackgroundPicker resultHandler;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_custom_float_ball_4;
  }

  @Override
  protected void setupViews(View contentView, Bundle savedInstanceState) {
    // Clears the custom-float-ball bridge flag in AppSettings each time this screen is set up.
    AppSettings.getInstance().setCustomFloatBallSettingsBridge(false);
    CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_tool_bar);
    toolbarLayout.setupToolbar(this,
        getResources().getString(R.string.custom_floating_ball));
    toolbarLayout.setBackIcon(R.drawable.vector_back_black, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    toolbarLayout.getToolbar().setTitleTextColor(Color.BLACK);
    // 根据录制状态显示不同的按钮Menu
    nonRecordMenus = FloatWindowController.getInstance().getPrimaryToolNames();
    // Both lists must be fetched before initUI runs, because refreshMenuIcons reads them by index.
    recordingMenus = FloatWindowController.getInstance().getSecondaryToolNames();

    recordingHideSwitch = findViewById(R.id.recoding_hide_window_switch);
    recordingHideSwitch.setOnClickListener(this);
    // 高亮颜色
    recordingHideSwitch.setBackgroundColorChecked(getResources().getColor(R.color.theme_color));
    // Shows the stored hide-window value. The click handler then flips the view's selection and
    // writes it back.
    recordingHideSwitch.setSelected(AppSettings.getInstance().isHideWindow());
    findViewById(R.id.hide_time_and_minimize).setOnClickListener(this);
    findViewById(R.id.always_show_time).setOnClickListener(this);
    hideTimeAndMinimizeSwitch = findViewById(R.id.hide_time_and_minimize_switch);
    // These two marks act as a radio pair, kept in step by updateSwitchState rather than by their
    // own listeners.
    alwaysShowTimeSwitch = findViewById(R.id.always_show_time_switch);
    // 未录制状态下菜单
    nonRecordBg2 = findViewById(R.id.non_record_menu_bg_2);
    nonRecordBg2.setOnClickListener(this);
    nonRecordIcon2 = findViewById(R.id.non_record_menu_2);

    nonRecordBg3 = findViewById(R.id.non_record_menu_bg_3);
    nonRecordBg3.setOnClickListener(this);
    nonRecordIcon3 = findViewById(R.id.non_record_menu_3);

    nonRecordBg4 = findViewById(R.id.non_record_menu_bg_4);
    nonRecordBg4.setOnClickListener(this);
    nonRecordIcon4 = findViewById(R.id.non_record_menu_4);

    nonRecordBg5 = findViewById(R.id.non_record_menu_bg_5);
    nonRecordBg5.setOnClickListener(this);
    nonRecordIcon5 = findViewById(R.id.non_record_menu_5);

    // 录制状态下菜单
    recordingBg3 = findViewById(R.id.recording_menu_bg_3);
    recordingBg3.setOnClickListener(this);
    recordingIcon3 = findViewById(R.id.recording_menu_3);

    recordingBg4 = findViewById(R.id.recording_menu_bg_4);
    recordingBg4.setOnClickListener(this);
    recordingIcon4 = findViewById(R.id.recording_menu_4);

    recordingBg5 = findViewById(R.id.recording_menu_bg_5);
    recordingBg5.setOnClickListener(this);
    recordingIcon5 = findViewById(R.id.recording_menu_5);
    resultHandler = new BackgroundPicker(this);
    // initUI reads the switch views, the icon views and both lists, so it has to run after all of
    // them are assigned.
    initUI();
  }

  private void initUI() {
    updateSwitchState(AppSettings.getInstance().isHideRecordingTime());
    refreshMenuIcons();
  }

  /**
   * Keeps the two time options mutually exclusive. isHide = true selects the hide-and-minimize
   * mark and clears the always-show mark, and false does the reverse.
   */
  private void updateSwitchState(boolean isHide) {
    hideTimeAndMinimizeSwitch.setSelected(isHide);
    alwaysShowTimeSwitch.setSelected(!isHide);
  }

  /**
   * nonRecordMenus needs at least four entries and recordingMenus at least three, or get throws
   * IndexOutOfBoundsException. Icons come from FloatMenuPopup.getIconRes for each name.
   */
  private void refreshMenuIcons() {
    // 非录制状态下
    nonRecordIcon2.setImageResource(FloatMenuPopup.getIconRes(nonRecordMenus.get(0)));
    nonRecordIcon3.setImageResource(FloatMenuPopup.getIconRes(nonRecordMenus.get(1)));
    nonRecordIcon4.setImageResource(FloatMenuPopup.getIconRes(nonRecordMenus.get(2)));
    nonRecordIcon5.setImageResource(FloatMenuPopup.getIconRes(nonRecordMenus.get(3)));
    // 录制状态下
    recordingIcon3.setImageResource(FloatMenuPopup.getIconRes(recordingMenus.get(0)));
    recordingIcon4.setImageResource(FloatMenuPopup.getIconRes(recordingMenus.get(1)));
    recordingIcon5.setImageResource(FloatMenuPopup.getIconRes(recordingMenus.get(2)));
  }

  @Override
  public void onClick(View v) {
    // The guard comes before any id is checked, so no setting or slot can change while
    // RecordManager is not idle or the countdown is running.
    if (!RecordManager.getInstance().isIdle()
            || FloatWindowController.getInstance().isCountdownRunning()) {
      ToastUtils.show(this, R.string.not_modify_when_recording);
      return;
    }
    int id = v.getId();
    if (id == R.id.recoding_hide_window_switch) {
      // The selection is flipped first and then read back, so the stored value matches what the
      // switch now shows.
      recordingHideSwitch.setSelected(!recordingHideSwitch.isSelected());
      AppSettings.getInstance().setHideWindow(recordingHideSwitch.isSelected());
      // Announces the changed hide-window setting on the default EventBus.
      EventBus.getDefault().post(new RecordItem(7));
    } else if (id == R.id.hide_time_and_minimize) {
      AppSettings.getInstance().setHideRecordingTime(true);
      // The setting is saved first and the marks repainted after, so screen and storage agree even
      // if the user leaves right away.
      updateSwitchState(true);
    } else if(id == R.id.always_show_time){
      AppSettings.getInstance().setHideRecordingTime(false);
      updateSwitchState(false);
    }

    // This is a second, separate chain. None of its ids match the three above, so each tap acts in
    // at most one of the two chains.
    if (id == R.id.non_record_menu_bg_2) {
      // The tag is what onItemSelected switches on to pick the list to edit, and the slot's
      // current name is preselected in the menu.
      FloatButtonMenu recordingMenu = new FloatButtonMenu(this, "NonRecordingMenu");
      recordingMenu.setSelection(nonRecordMenus.get(0), nonRecordMenus);
      recordingMenu.setListener(this);
      recordingMenu.show(nonRecordBg2);
    } else if (id == R.id.non_record_menu_bg_3) {
      FloatButtonMenu recordingMenu = new FloatButtonMenu(this, "NonRecordingMenu");
      recordingMenu.setSelection(nonRecordMenus.get(1), nonRecordMenus);
      recordingMenu.setListener(this);
      recordingMenu.show(nonRecordBg3);
    } else if (id == R.id.non_record_menu_bg_4) {
      FloatButtonMenu nonRecordingMenu = new FloatButtonMenu(this, "NonRecordingMenu");
      nonRecordingMenu.setSelection(nonRecordMenus.get(2), nonRecordMenus);
      nonRecordingMenu.setListener(this);
      nonRecordingMenu.show(nonRecordBg4);
    } else if (id == R.id.non_record_menu_bg_5) {
      FloatButtonMenu nonRecordingMenu = new FloatButtonMenu(this, "NonRecordingMenu");
      nonRecordingMenu.setSelection(nonRecordMenus.get(3), nonRecordMenus);
      nonRecordingMenu.setListener(this);
      nonRecordingMenu.show(nonRecordBg5);
    } else if (id == R.id.recording_menu_bg_3) {
      // The RecordingMenu tag routes the choice to recordingMenus, whose index 0 belongs to slot
      // 3.
      FloatButtonMenu recordingMenu = new FloatButtonMenu(this, "RecordingMenu");
      recordingMenu.setSelection(recordingMenus.get(0), recordingMenus);
      recordingMenu.setListener(this);
      recordingMenu.show(recordingBg3);
    } else if (id == R.id.recording_menu_bg_4) {
      FloatButtonMenu recordingMenu = new FloatButtonMenu(this, "RecordingMenu");
      recordingMenu.setSelection(recordingMenus.get(1), recordingMenus);
      recordingMenu.setListener(this);
      recordingMenu.show(recordingBg4);
    } else if (id == R.id.recording_menu_bg_5) {
      FloatButtonMenu recordingMenu = new FloatButtonMenu(this, "RecordingMenu");
      recordingMenu.setSelection(recordingMenus.get(2), recordingMenus);
      recordingMenu.setListener(this);
      recordingMenu.show(recordingBg5);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Uses the same guard as onResume, so during recording or the countdown neither method touches
    // the floating buttons. When idle, leaving this screen shows them again.
    if (RecordManager.getInstance().isIdle()
        && !FloatWindowController.getInstance().isCountdownRunning()) {
      FloatWindowController.getInstance().showButtons();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (RecordManager.getInstance().isIdle()
        && !FloatWindowController.getInstance().isCountdownRunning()) {
      // When idle, the main floating button is removed while this screen is in the foreground.
      // onPause restores the buttons.
      FloatWindowController.getInstance().removeMainButton(false);
    }
  }

  /**
   * Both lists are saved on every dismissal, even if only one changed or nothing was picked.
   * Repainting first makes the icons match the saved lists.
   */
  @Override public void onMenuDismissed(String tag) {
    initUI();
    AppSettings.getInstance().setNonRecordingMenuSelect(nonRecordMenus);
    AppSettings.getInstance().setRecordingMenuSelect(recordingMenus);
  }

  /**
   * The old name is replaced at its own index so slot order is kept. For example, [A, B, C, D]
   * with old C and new E gives index 2, then [A, B, D] after remove, then [A, B, E, D].
   */
  @Override public void onItemSelected(String tag, String oldItem, String newItem) {
    switch (tag) {
      case "NonRecordingMenu":
        // The non-recording change is made between removing the secondary tools and rebuilding the
        // toolbar, so the floating toolbar is rebuilt from the edited list. Recording changes are
        // only stored in the list.
        FloatWindowController.getInstance().removeSecondaryTools();
        int indexNonRecording = nonRecordMenus.indexOf(oldItem);
        nonRecordMenus.remove(oldItem);
        nonRecordMenus.add(indexNonRecording, newItem);
        // 重新构建一下
        FloatWindowController.getInstance().rebuildToolbar();
        break;
      case "RecordingMenu":
        int indexRecording = recordingMenus.indexOf(oldItem);
        recordingMenus.remove(oldItem);
        recordingMenus.add(indexRecording, newItem);
        break;
    }
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Lets BackgroundPicker handle results of activities it started, after the base class has seen
    // them.
    resultHandler.onActivityResult(requestCode, resultCode, data);
  }
}
