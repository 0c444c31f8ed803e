/*
 * Lets the user pick which tools appear in the floating button's two menus. There are three slots
 * for the non-recording menu and two for the recording menu, each showing the tool's icon and
 * label. setupViews binds the views, fetches both name lists from FloatWindowController and paints
 * them with initUI, which also hides each reset row while its list equals the default. Tapping a
 * slot opens a FloatMenuPopup tagged with the list it edits. onItemSelected swaps names in place,
 * and onMenuDismissed repaints and saves both lists. A reset row restores and saves the defaults
 * at once. Any tap is refused while recording or counting down.
 */
package com.android.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.dialog.FloatMenuPopup;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomToolbarLayout;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.CollectionUtils;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class FloatButtonFunctionActivity extends BaseActivity
    implements View.OnClickListener, FloatMenuPopup.FloatMenuListener {

  /**
   * Reset row for the non-recording list, shown only while that list differs from NO_BRUSH_ITEMS.
   */
  private View nonRecordingResetBg;
  /**
   * Reset row for the recording list, shown only while that list differs from
   * BRUSH_TOOLS_SETTINGS_ITEMS.
   */
  private View recordingResetBg;

  /**
   * Slots 2, 3 and 4 show and edit nonRecordMenus entries 0, 1 and 2.
   */
  private View recordingBg2;
  private AppCompatImageView recordingIcon2;
  private TextView recordingText2;
  private View recordingBg3;
  private AppCompatImageView recordingIcon3;
  private TextView recordingText3;

  private View recordingBg4;
  private AppCompatImageView recordingIcon4;
  private TextView recordingText4;

  /**
   * Slots 7 and 8 show and edit recordingMenus entries 0 and 1.
   */
  private View recordingBg7;
  private AppCompatImageView recordingIcon7;
  private TextView recordingText7;

  private View recordingBg8;
  private AppCompatImageView recordingIcon8;
  private TextView recordingText8;

  /**
   * Tool names in slot order. They are edited in place by the popup callbacks and reset handlers,
   * and saved on popup dismissal or reset.
   */
  private List<String> nonRecordMenus;
  private List<String> recordingMenus;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_float_button_function;
  }

  @Override
  protected void setupViews(View contentView, Bundle savedInstanceState) {
    CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_tool_bar);
    toolbarLayout.setupToolbar(this, getResources().getString(R.string.button_function));
    toolbarLayout.setBackIcon(R.drawable.vector_back_black, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    toolbarLayout.getToolbar().setTitleTextColor(Color.BLACK);

    // Views are bound before the lists are fetched, and initUI runs last because it needs both.
    initView();
    // 根据录制状态显示不同的按钮Menu
    nonRecordMenus = FloatWindowController.getInstance().getPrimaryToolNames();
    recordingMenus = FloatWindowController.getInstance().getSecondaryToolNames();
    initUI();
  }

  private void initView() {
    nonRecordingResetBg = findViewById(R.id.non_recording_reset);
    nonRecordingResetBg.setOnClickListener(this);
    recordingResetBg = findViewById(R.id.recording_reset);
    recordingResetBg.setOnClickListener(this);

    recordingBg2 = findViewById(R.id.recording_menu_bg_2);
    recordingBg2.setOnClickListener(this);
    recordingIcon2 = findViewById(R.id.recording_menu_2);
    recordingText2 = findViewById(R.id.recording_menu_text_2);

    recordingBg3 = findViewById(R.id.recording_menu_bg_3);
    recordingBg3.setOnClickListener(this);
    recordingIcon3 = findViewById(R.id.recording_menu_3);
    recordingText3 = findViewById(R.id.recording_menu_text_3);

    recordingBg4 = findViewById(R.id.recording_menu_bg_4);
    recordingBg4.setOnClickListener(this);
    recordingIcon4 = findViewById(R.id.recording_menu_4);
    recordingText4 = findViewById(R.id.recording_menu_text_4);

    recordingBg7 = findViewById(R.id.recording_menu_bg_7);
    recordingBg7.setOnClickListener(this);
    recordingIcon7 = findViewById(R.id.recording_menu_7);
    recordingText7 = findViewById(R.id.recording_menu_text_7);

    recordingBg8 = findViewById(R.id.recording_menu_bg_8);
    recordingBg8.setOnClickListener(this);
    recordingIcon8 = findViewById(R.id.recording_menu_8);
    recordingText8 = findViewById(R.id.recording_menu_text_8);
  }

  /**
   * Starts this screen for a result under the caller's requestCode.
   */
  public static void start(Activity activity, int requestCode) {
    Intent intent = new Intent(activity, FloatButtonFunctionActivity.class);
    activity.startActivityForResult(intent, requestCode);
  }

  private void initUI() {
    // contentEquals compares the lists element by element. Right after a non-recording reset the
    // list equals NO_BRUSH_ITEMS, so its reset row goes GONE.
    if (CollectionUtils.contentEquals(nonRecordMenus, FloatMenuPopup.NO_BRUSH_ITEMS)) {
      nonRecordingResetBg.setVisibility(View.GONE);
    } else {
      nonRecordingResetBg.setVisibility(View.VISIBLE);
    }

    if (CollectionUtils.contentEquals(recordingMenus, FloatMenuPopup.BRUSH_TOOLS_SETTINGS_ITEMS)) {
      recordingResetBg.setVisibility(View.GONE);
    } else {
      recordingResetBg.setVisibility(View.VISIBLE);
    }

    // nonRecordMenus needs at least three entries and recordingMenus at least two, or get throws
    // IndexOutOfBoundsException.
    recordingIcon2.setImageResource(FloatMenuPopup.getIconRes(nonRecordMenus.get(0)));
    recordingText2.setText(FloatMenuPopup.getLabelRes(nonRecordMenus.get(0)));

    recordingIcon3.setImageResource(FloatMenuPopup.getIconRes(nonRecordMenus.get(1)));
    recordingText3.setText(FloatMenuPopup.getLabelRes(nonRecordMenus.get(1)));

    recordingIcon4.setImageResource(FloatMenuPopup.getIconRes(nonRecordMenus.get(2)));
    recordingText4.setText(FloatMenuPopup.getLabelRes(nonRecordMenus.get(2)));

    recordingIcon7.setImageResource(FloatMenuPopup.getIconRes(recordingMenus.get(0)));
    recordingText7.setText(FloatMenuPopup.getLabelRes(recordingMenus.get(0)));

    recordingIcon8.setImageResource(FloatMenuPopup.getIconRes(recordingMenus.get(1)));
    recordingText8.setText(FloatMenuPopup.getLabelRes(recordingMenus.get(1)));
  }

  @Override
  public void onClick(View v) {
    // Checked before any id, so neither a reset nor a slot popup runs while RecordManager is not
    // idle or the countdown is running.
    if (!RecordManager.getInstance().isIdle()
        || FloatWindowController.getInstance().isCountdownRunning()) {
      ToastUtils.show(this, R.string.not_modify_when_recording);
      return;
    }
    int id = v.getId();
    if (id == R.id.non_recording_reset) {
      // The order matters. Secondary tools are removed, the defaults are saved, the list is
      // refilled, the screen is repainted and the toolbar is rebuilt from the new list.
      FloatWindowController.getInstance().removeSecondaryTools();
      AppSettings.getInstance().setNonRecordingMenuSelect(FloatMenuPopup.NO_BRUSH_ITEMS);
      // clear and addAll refill the existing list object instead of replacing the field, so any
      // other holder of that reference sees the defaults too.
      nonRecordMenus.clear();
      nonRecordMenus.addAll(new ArrayList<>(FloatMenuPopup.NO_BRUSH_ITEMS));
      initUI();
      FloatWindowController.getInstance().rebuildToolbar();
      // Returns so a reset tap never reaches the slot chain below.
      return;
    } else if (id == R.id.recording_reset) {
      // A recording reset saves and repaints only. The floating toolbar is not rebuilt here.
      AppSettings.getInstance().setRecordingMenuSelect(FloatMenuPopup.BRUSH_TOOLS_SETTINGS_ITEMS);
      recordingMenus.clear();
      recordingMenus.addAll(new ArrayList<>(FloatMenuPopup.BRUSH_TOOLS_SETTINGS_ITEMS));
      initUI();
      return;
    }

    if (id == R.id.recording_menu_bg_2) {
      // The tag tells onItemSelected which list to edit, and the slot's current name is
      // preselected in the popup.
      FloatMenuPopup nonRecordingMenu = new FloatMenuPopup(this, "NonRecordingMenu");
      nonRecordingMenu.setSelection(nonRecordMenus.get(0), nonRecordMenus);
      nonRecordingMenu.setListener(this);
      nonRecordingMenu.show(recordingBg2);
    } else if (id == R.id.recording_menu_bg_3) {
      FloatMenuPopup nonRecordingMenu = new FloatMenuPopup(this, "NonRecordingMenu");
      nonRecordingMenu.setSelection(nonRecordMenus.get(1), nonRecordMenus);
      nonRecordingMenu.setListener(this);
      nonRecordingMenu.show(recordingBg3);
    } else if (id == R.id.recording_menu_bg_4) {
      FloatMenuPopup nonRecordingMenu = new FloatMenuPopup(this, "NonRecordingMenu");
      nonRecordingMenu.setSelection(nonRecordMenus.get(2), nonRecordMenus);
      nonRecordingMenu.setListener(this);
      nonRecordingMenu.show(recordingBg4);
    } else if (id == R.id.recording_menu_bg_7) {
      // RecordingMenu popups edit recordingMenus, whose index 0 belongs to slot 7.
      FloatMenuPopup recordingMenu = new FloatMenuPopup(this, "RecordingMenu");
      recordingMenu.setSelection(recordingMenus.get(0), recordingMenus);
      recordingMenu.setListener(this);
      recordingMenu.show(recordingBg7);
    } else if (id == R.id.recording_menu_bg_8) {
      FloatMenuPopup recordingMenu = new FloatMenuPopup(this, "RecordingMenu");
      recordingMenu.setSelection(recordingMenus.get(1), recordingMenus);
      recordingMenu.setListener(this);
      recordingMenu.show(recordingBg8);
    }
  }

  /**
   * Both lists are saved on every dismissal, even when nothing was picked. Repainting first also
   * refreshes the visibility of the reset rows.
   */
  @Override public void onMenuDismissed(String tag) {
    initUI();
    AppSettings.getInstance().setNonRecordingMenuSelect(nonRecordMenus);
    AppSettings.getInstance().setRecordingMenuSelect(recordingMenus);
  }

  /**
   * The old name is replaced at its own index to keep slot order. For example, [A, B, C] with old
   * B and new D gives index 1, then [A, C] after remove, then [A, D, C].
   */
  @Override public void onItemSelected(String tag, String oldItem, String newItem) {
    switch (tag) {
      case "NonRecordingMenu":
        // The non-recording edit is made between removing the secondary tools and rebuilding the
        // toolbar, so the floating toolbar reflects the new name. Recording edits are only stored
        // in the list.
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
}
