/*
 * Presents the recorder's settings as one RecyclerView list of MenuItem2 rows and turns taps on
 * those rows into changes to stored settings, dialogs, permission requests or other screens.
 * initViews loads RecordSettings, wires up the adapter, builds every row from AppSettings,
 * RecordSettings, StorageManager2 and UpdateManager values, then starts an update query whose
 * reply changes one row. Each row object is kept in a field, so onSettingClick can match the
 * tapped item, and later handlers can change that row's tag and redraw only that row. Results come
 * back three ways: EventBus events on the main thread, onActivityResult request codes, and the
 * camera permission callback. pendingKey carries which tool asked for overlay access across that
 * round trip.
 */
package com.android.recorder.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.activity.MainActivity;
import com.android.recorder.activity.ShowTouchTipActivity2;
import com.android.recorder.dialog.BaseDialog;
import com.android.recorder.dialog.CountdownPopup;
import com.android.recorder.dialog.RecordModeDialog;
import com.android.recorder.dialog.SelectDialog;
import com.android.recorder.model.entity.MenuItem2;
import com.android.recorder.adapter.SettingsAdapter;
import com.android.recorder.capture.AdManager;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.event.RecordItem;
import com.android.recorder.event.RefreshEvent;
import com.android.recorder.service.RecordService;
import com.android.recorder.settings.ActivityLauncher2;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.BatteryOptimizationHelper;
import com.android.recorder.settings.PrivacyConfig;
import com.android.recorder.settings.RecordSettings;
import com.android.recorder.window.DurationPickerWindow;
import com.android.recorder.window.FloatWindowController;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.privacy.PrivacyPolicyBuilder;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtils;
import com.lb.library.DimenUtils;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;

import prisario.util.permission.CameraPermission;
import prisario.util.permission.DocumentTreePermission;
import prisario.util.permission.OverlayPermission;
import prisario.util.permission.PermissionRequestBuilder;
import app.storage.FileCopier;
import app.storage.SdCardPrefs;
import app.storage.StorageManager2;
import org.greenrobot.eventbus.EventBus;
import app.ui.language.FreestyleOperationListener;
import lib.tools.update.FreestylePhoto;
import lib.tools.update.UpdateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tool.video.screen.recorder.R;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the SettingClickListener of its own SettingsAdapter, so every row tap arrives in
 * onSettingClick together with the tapped MenuItem2.
 */
public class RecordFragment extends BaseFragment implements SettingsAdapter.SettingClickListener {

    public static final String TAG = RecordFragment.class.getSimpleName();
    private LinearLayoutManager layoutManager;
    private SettingsAdapter adapter;
    private RecyclerView recyclerView;
    private SelectDialog selectDialog;
    /**
     * Built only when recording is not supported in the activity and stays null otherwise;
     * Objects.equals in onSettingClick then simply returns false for it.
     */
    private MenuItem2 warningItem;
    private MenuItem2 audioItem;
    private MenuItem2 resolutionItem;
    private MenuItem2 qualityItem;
    private MenuItem2 fpsItem;
    private MenuItem2 orientationItem;
    private MenuItem2 recordModeItem;
    private MenuItem2 countdownItem;
    private MenuItem2 hideWindowItem;
    private MenuItem2 shakeStopItem;
    private MenuItem2 screenOffItem;
    private MenuItem2 regionItem;
    private MenuItem2 timedItem;
    private MenuItem2 popupAfterShot;
    private MenuItem2 popupAfterRecord;
    private MenuItem2 screenshotSound;
    private MenuItem2 showTouchTip;
    private MenuItem2 customFloatBall;
    private MenuItem2 screenshot;
    private MenuItem2 camera;
    private MenuItem2 brush;
    private MenuItem2 repairSystemUi;
    /**
     * Built only on SDK 23 and above while the app is not exempt from battery optimization; null
     * otherwise.
     */
    private MenuItem2 avoidStop;
    private MenuItem2 savePath;
    private MenuItem2 englishLanguage;
    private MenuItem2 hideUpdateReminder;
    private MenuItem2 checkForUpdate;
    private MenuItem2 rateForUs;
    private MenuItem2 privacyPolicy;
    /**
     * Holds the name of the tool ("screenshot", "camera" or "brush") whose tap led to an overlay
     * request, so the 4001 result can switch that tool on. The warning and repair rows reset it to
     * "", so an overlay grant started from them enables no tool.
     */
    private String pendingKey = "";

    /**
     * Gate used before most changes: true only while RecordManager reports idle and
     * FloatWindowController has no countdown running. Otherwise it shows the
     * not_modify_when_recording toast itself, so callers just skip their action on false.
     */
    private boolean canModifySettings() {
        if (RecordManager.getInstance().isIdle() && !FloatWindowController.getInstance().isCountdownRunning()) {
            return true;
        }
        ToastUtils.show(activity, R.string.not_modify_when_recording);
        return false;
    }

    /**
     * Must run before buildItems, which hands its rows to the adapter created here.
     */
    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SettingsAdapter(activity);
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs with the UpdateManager reply and stores the new-version icon or the empty icon in the
     * row's tag. Only a row currently laid out is rebound here; findViewByPosition gives null for
     * a position that is off screen, and then this method does nothing more.
     */
    private void onUpdateChecked(FreestylePhoto photo) {
        checkForUpdate.setTag(photo.hasNewVersion()
                ? R.drawable.vector_app_update_new
                : R.drawable.ic_empty);
        int position = adapter.indexOfItem(checkForUpdate);
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            // Rebind the visible row so the new icon shows up right away
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof SettingsAdapter.SettingViewHolder) {
                ((SettingsAdapter.SettingViewHolder) holder)
                        .bind(checkForUpdate, adapter.getItem(position + 1));
            }
        }
    }

    /**
     * Rebuilds the whole list from the stored preferences and replaces the adapter's items. The
     * second constructor argument is the list size before the add, which is the index the item
     * takes. The notifyItemChanged(getItemType()) calls depend on that. The warning and avoidStop
     * rows are optional, so every later index shifts by one when either appears. For example, with
     * the warning row the first group title sits at 1 instead of 0.
     */
    private void buildItems() {
        List<MenuItem2> list = new ArrayList<>();

        // The warning row comes first and carries an enable button; tapping it leads to the
        // overlay request in onSettingClick.
        if (!RecordManager.getInstance().isRecordSupportedIn(activity)) {
            warningItem = new MenuItem2(101, CollectionUtils.size(list));
            warningItem.setIconBackground(R.drawable.bg_circle_setting_item);
            int padding = DimenUtils.dp2px(activity, 6f);
            warningItem.setIconPadding(padding, padding, padding, padding);
            warningItem.setIconRes(R.drawable.vector_warning_2);
            warningItem.setBorderColor(activity.getResources().getColor(R.color.yellow));
            warningItem.setMaxLines(R.string.show_top);
            warningItem.setTextSize(R.string.use_notification_tip1);
            warningItem.setViewType("button");
            warningItem.setTag(getResources().getString(R.string.enable));
            list.add(warningItem);
        }

        // Rows of type 100, such as this one, head each group. Type 101 is used for every setting
        // row, and 999 only for the closing row.
        MenuItem2 item = new MenuItem2(100, CollectionUtils.size(list));
        item.setMaxLines(R.string.video);
        list.add(item);

        audioItem = new MenuItem2(101, CollectionUtils.size(list));
        audioItem.setIconRes(R.drawable.vector_recorder_audio);
        audioItem.setMaxLines(R.string.audio);
        // refreshAudioItem writes into the audioItem field, so the field must be assigned before
        // the call, as it is just above; the same holds for the orientation, countdown and save
        // path rows.
        refreshAudioItem();
        list.add(audioItem);

        // Without the warning row the indices run audio 1, resolution 2, quality 3, fps 4,
        // orientation 5; with it, each is one higher.
        resolutionItem = new MenuItem2(101, CollectionUtils.size(list));
        resolutionItem.setIconRes(R.drawable.vector_resolution);
        resolutionItem.setMaxLines(R.string.resolution);
        resolutionItem.setTag(RecordSettings.getResolutionLabel());
        list.add(resolutionItem);

        qualityItem = new MenuItem2(101, CollectionUtils.size(list));
        qualityItem.setIconRes(R.drawable.vector_quality);
        qualityItem.setMaxLines(R.string.quality);
        qualityItem.setTextSize(R.string.quality_subtitle);
        // A stored bitrate of "-1" is shown as the localized auto label; any other stored string
        // is shown as it is.
        qualityItem.setTag(AppSettings.getInstance().getBitrate().equals("-1")
                ? getResources().getString(R.string.auto)
                : AppSettings.getInstance().getBitrate());
        list.add(qualityItem);

        fpsItem = new MenuItem2(101, CollectionUtils.size(list));
        fpsItem.setIconRes(R.drawable.vector_fps);
        fpsItem.setMaxLines(R.string.fps);
        fpsItem.setTextSize(R.string.fps_subtitle);
        // Same "-1" rule as the quality row, applied to the stored frame rate.
        fpsItem.setTag(AppSettings.getInstance().getFps().equals("-1")
                ? getResources().getString(R.string.auto)
                : AppSettings.getInstance().getFps());
        list.add(fpsItem);

        orientationItem = new MenuItem2(101, CollectionUtils.size(list));
        orientationItem.setIconRes(R.drawable.vector_orientation);
        orientationItem.setMaxLines(R.string.orientation);
        orientationItem.setTextSize(R.string.orientation_subtitle);
        refreshOrientationItem();
        list.add(orientationItem);

        item = new MenuItem2(100, CollectionUtils.size(list));
        item.setMaxLines(R.string.recording);
        list.add(item);

        recordModeItem = new MenuItem2(101, CollectionUtils.size(list));
        recordModeItem.setIconRes(R.drawable.vector_recording_mode);
        recordModeItem.setMaxLines(R.string.recorde_mode);
        // Recording mode 0 shows common_mode and any other value shows basic_mode; the tag here is
        // a string resource id, not text.
        recordModeItem.setTag(AppSettings.getInstance().getRecordingMode() == 0
                ? R.string.common_mode
                : R.string.basic_mode);
        list.add(recordModeItem);

        countdownItem = new MenuItem2(101, CollectionUtils.size(list));
        countdownItem.setIconRes(R.drawable.vector_countdown_before_start);
        countdownItem.setMaxLines(R.string.countdown);
        refreshCountdownItem();
        list.add(countdownItem);

        hideWindowItem = new MenuItem2(101, CollectionUtils.size(list));
        hideWindowItem.setIconRes(R.drawable.vector_hide_record_window_during);
        hideWindowItem.setMaxLines(R.string.hide_window);
        hideWindowItem.setViewType("check_button");
        // Checkbox rows ("check_button") hold a Boolean tag. onSettingClick flips that Boolean and
        // writes it back, so the tag must start as the stored value.
        hideWindowItem.setTag(AppSettings.getInstance().isHideWindow());
        list.add(hideWindowItem);

        shakeStopItem = new MenuItem2(101, CollectionUtils.size(list));
        shakeStopItem.setIconRes(R.drawable.vector_shake_phone_to_stop_recording);
        shakeStopItem.setMaxLines(R.string.shape_stop_recorde);
        shakeStopItem.setViewType("check_button");
        shakeStopItem.setTag(AppSettings.getInstance().isShakeStop());
        list.add(shakeStopItem);

        screenOffItem = new MenuItem2(101, CollectionUtils.size(list));
        screenOffItem.setIconRes(R.drawable.vector_keep_recording_when_screen_is_off);
        screenOffItem.setMaxLines(R.string.screen_off_recorde);
        screenOffItem.setViewType("check_button");
        screenOffItem.setTag(AppSettings.getInstance().isScreenOffRecorder());
        list.add(screenOffItem);

        regionItem = new MenuItem2(101, CollectionUtils.size(list));
        regionItem.setIconRes(R.drawable.ic_region_record_float_menu);
        regionItem.setMaxLines(R.string.region_recording);
        regionItem.setViewType("img");
        // The "img" rows carry a drawable id as their tag, here the right arrow.
        regionItem.setTag(R.drawable.vector_arrow_right);
        list.add(regionItem);

        timedItem = new MenuItem2(101, CollectionUtils.size(list));
        timedItem.setIconRes(R.drawable.ic_timed_record_float_menu);
        timedItem.setMaxLines(R.string.timed_recording);
        timedItem.setViewType("img");
        timedItem.setTag(R.drawable.vector_arrow_right);
        list.add(timedItem);

        item = new MenuItem2(100, CollectionUtils.size(list));
        item.setMaxLines(R.string.useful_features);
        list.add(item);

        popupAfterShot = new MenuItem2(101, CollectionUtils.size(list));
        popupAfterShot.setIconRes(R.drawable.vector_pop_up_window_after_taking);
        popupAfterShot.setMaxLines(R.string.popup_window_after_shot);
        popupAfterShot.setViewType("check_button");
        popupAfterShot.setTag(AppSettings.getInstance().isPopUp());
        list.add(popupAfterShot);

        popupAfterRecord = new MenuItem2(101, CollectionUtils.size(list));
        popupAfterRecord.setIconRes(R.drawable.vector_pop_up_window_after_recording);
        popupAfterRecord.setMaxLines(R.string.popup_window_after_record);
        popupAfterRecord.setViewType("check_button");
        popupAfterRecord.setTag(AppSettings.getInstance().isPopUpAfterRecord());
        list.add(popupAfterRecord);

        screenshotSound = new MenuItem2(101, CollectionUtils.size(list));
        screenshotSound.setIconRes(R.drawable.vector_screenshot_sound);
        screenshotSound.setMaxLines(R.string.screenshot_sound);
        screenshotSound.setViewType("check_button");
        screenshotSound.setTag(AppSettings.getInstance().isScreenshotSoundEnabled());
        list.add(screenshotSound);

        showTouchTip = new MenuItem2(101, CollectionUtils.size(list));
        showTouchTip.setIconRes(R.drawable.vector_show_touch);
        showTouchTip.setMaxLines(R.string.show_touch_tip_title);
        showTouchTip.setViewType("img");
        showTouchTip.setTag(R.drawable.vector_arrow_right);
        // The touch tip row is enabled until it is tapped once. The tap stores
        // setShowBridge(true), and every rebuild reads that flag back negated.
        showTouchTip.setEnabled(!AppSettings.getInstance().isShowBridge());
        list.add(showTouchTip);

        customFloatBall = new MenuItem2(101, CollectionUtils.size(list));
        customFloatBall.setIconRes(R.drawable.ic_custom_float_ball);
        customFloatBall.setMaxLines(R.string.custom_floating_ball);
        customFloatBall.setViewType("img");
        customFloatBall.setTag(R.drawable.vector_arrow_right);
        // Enabled while the stored bridge flag is true; tapping the row clears the flag, so
        // rebuilt lists keep the row disabled.
        customFloatBall.setEnabled(AppSettings.getInstance().isCustomFloatBallSettingsBridge());
        list.add(customFloatBall);

        item = new MenuItem2(100, CollectionUtils.size(list));
        item.setMaxLines(R.string.tools);
        list.add(item);

        screenshot = new MenuItem2(101, CollectionUtils.size(list));
        screenshot.setIconRes(R.drawable.ic_screenshot_settings);
        screenshot.setMaxLines(R.string.screenshot);
        screenshot.setViewType("check_button");
        screenshot.setTag(AppSettings.getInstance().isScreenShotShow());
        list.add(screenshot);

        camera = new MenuItem2(101, CollectionUtils.size(list));
        camera.setIconRes(R.drawable.ic_camera_settings);
        camera.setMaxLines(R.string.camera);
        camera.setViewType("check_button");
        camera.setTag(AppSettings.getInstance().isCameraShow());
        list.add(camera);

        brush = new MenuItem2(101, CollectionUtils.size(list));
        brush.setIconRes(R.drawable.ic_brush_settings);
        brush.setMaxLines(R.string.brush);
        brush.setViewType("check_button");
        brush.setTag(AppSettings.getInstance().isBrushEnabled());
        list.add(brush);

        item = new MenuItem2(100, CollectionUtils.size(list));
        item.setMaxLines(R.string.repair_setting);
        list.add(item);

        repairSystemUi = new MenuItem2(101, CollectionUtils.size(list));
        repairSystemUi.setIconRes(R.drawable.vector_repair_system_ui_crash);
        repairSystemUi.setMaxLines(R.string.repair_system_ui_crash);
        repairSystemUi.setTextSize(R.string.repair_subtitle);
        list.add(repairSystemUi);

        // Shown only on SDK 23 and above while the app is still under battery optimization. Once
        // the app is exempt, the 2101 result rebuilds the list without this row, and every later
        // row's index drops by one.
        if (Build.VERSION.SDK_INT >= 23
                && !BatteryOptimizationHelper.isIgnoringBatteryOptimizations(activity)) {
            avoidStop = new MenuItem2(101, CollectionUtils.size(list));
            avoidStop.setIconRes(R.drawable.vector_avoid_abnormal_stop);
            avoidStop.setMaxLines(R.string.avoid_stop);
            avoidStop.setTextSize(R.string.avoid_stop_subtitle);
            list.add(avoidStop);
        }

        item = new MenuItem2(100, CollectionUtils.size(list));
        item.setMaxLines(R.string.others);
        list.add(item);

        // With avoidStop present and no warning row, savePath sits at 28, or 27 without avoidStop.
        // The closing 999 row then sits at 34, in a list of 35 rows.
        savePath = new MenuItem2(101, CollectionUtils.size(list));
        savePath.setIconRes(R.drawable.vector_save_location);
        savePath.setMaxLines(R.string.save_path);
        refreshSavePathItem();
        list.add(savePath);

        englishLanguage = new MenuItem2(101, CollectionUtils.size(list));
        englishLanguage.setIconRes(R.drawable.vector_language);
        // The title resource comes from a library's R class instead of the app's own R.
        englishLanguage.setMaxLines(com.prisario.ffmpegtrimlib.R.string.pref_use_english);
        englishLanguage.setViewType("check_button");
        englishLanguage.setTag(AppSettings.getInstance().isEnglishLanguage());
        list.add(englishLanguage);

        hideUpdateReminder = new MenuItem2(101, CollectionUtils.size(list));
        hideUpdateReminder.setIconRes(R.drawable.ic_hide_update_reminder);
        hideUpdateReminder.setMaxLines(R.string.hide_update_reminder);
        hideUpdateReminder.setViewType("check_button");
        hideUpdateReminder.setTag(UpdateManager.getInstance().isReminderHidden());
        list.add(hideUpdateReminder);

        checkForUpdate = new MenuItem2(101, CollectionUtils.size(list));
        checkForUpdate.setIconRes(R.drawable.ic_check_for_update);
        checkForUpdate.setMaxLines(R.string.check_for_update);
        checkForUpdate.setViewType("img");
        // Starts with the empty icon; onUpdateChecked swaps in the new-version icon once the
        // update query answers.
        checkForUpdate.setTag(R.drawable.ic_empty);
        list.add(checkForUpdate);

        rateForUs = new MenuItem2(101, CollectionUtils.size(list));
        rateForUs.setIconRes(R.drawable.vector_rate_for_us);
        rateForUs.setMaxLines(R.string.adv_rate_for_us);
        rateForUs.setViewType("img");
        rateForUs.setTag(R.drawable.vector_arrow_right);
        list.add(rateForUs);

        privacyPolicy = new MenuItem2(101, CollectionUtils.size(list));
        privacyPolicy.setIconRes(R.drawable.vector_privacy_policy);
        privacyPolicy.setMaxLines(R.string.privacy_policy_title);
        privacyPolicy.setViewType("img");
        privacyPolicy.setTag(R.drawable.vector_arrow_right);
        list.add(privacyPolicy);

        item = new MenuItem2(999, CollectionUtils.size(list));
        list.add(item);

        // setItems replaces the adapter's rows. Each call of buildItems (rebuildItems, the 2101
        // and 4001 results) redraws the whole list from current settings and reassigns every row
        // field.
        adapter.setItems(list);
        list.clear();
    }

    /**
     * Asks for overlay permission only when RecordManager reports idle; in any other state the
     * call does nothing. The 4001 case of onActivityResult is where this fragment handles an
     * overlay grant.
     */
    private void requestOverlayIfRecording() {
        if (RecordManager.getInstance().isIdle()) {
            OverlayPermission.requestOverlay(this);
        }
    }

    /**
     * One path for switching the camera tool: it stores the flag, keeps the row's Boolean tag in
     * step, redraws the row, and shows or removes the camera preview. The tap handler, the 7001
     * result and the 7000 permission callback all use it.
     */
    private void setCameraEnabled(boolean enabled) {
        AppSettings.getInstance().setCameraShow(enabled);
        camera.setTag(enabled);
        adapter.notifyItemChanged(camera.getItemType());
        if (enabled) {
            FloatWindowController.getInstance().showCameraPreview();
        } else {
            FloatWindowController.getInstance().removeCameraPreview(true);
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_layout;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        // RecordSettings is loaded first because buildItems reads its labels and its usedSpaceText
        // and durationText values.
        RecordSettings.loadAll(activity);
        recyclerView = root.findViewById(R.id.recycler_view);
        setupRecycler();
        buildItems();
        // The query starts after buildItems, so the checkForUpdate field is already set when the
        // reply reaches onUpdateChecked.
        UpdateManager.getInstance().queryUpdateInfo(activity,
                photo -> onUpdateChecked(photo));
    }

    /**
     * Returns 0 until initViews has created the layout manager, so a caller can ask before the
     * view exists.
     */
    public int getFirstVisiblePosition() {
        return layoutManager == null ? 0 : layoutManager.findFirstVisibleItemPosition();
    }

    /**
     * When recording is not supported, the label is looked up for -1 instead of the stored
     * countdown. Like the other refresh methods, it changes only the row data; the caller must
     * notify the adapter to redraw.
     */
    public void refreshCountdownItem() {
        countdownItem.setTag(RecordSettings.getCountdownLabelRes(RecordManager.getInstance().isRecordSupportedIn(activity)
                ? AppSettings.getInstance().getCountDown()
                : -1));
    }

    /**
     * Orientation -1 shows the auto label. The values 0 and 1, which the RecordItem handler
     * writes, go through RecordSettings.getOrientationLabel.
     */
    public void refreshOrientationItem() {
        int orientation = AppSettings.getInstance().getOrientation();
        orientationItem.setTag(orientation == -1
                ? getResources().getString(R.string.auto)
                : RecordSettings.getOrientationLabel(orientation));
    }

    /**
     * The summary shows the volume of the chosen audio source, and the tag shows the source's
     * label. Source 1 gives the microphone volume and 2 the internal audio volume. Source 3 gives
     * both, internal first: internal 80 and microphone 50 give "80% / 50%". Any other source gives
     * an empty summary.
     */
    public void refreshAudioItem() {
        int mic = AppSettings.getInstance().getMicrophoneVolume();
        int sys = AppSettings.getInstance().getInternalAudioVolume();
        String volume;
        switch (AppSettings.getInstance().getAudioSource()) {
            case 1:
                volume = mic + "%";
                break;
            case 2:
                volume = sys + "%";
                break;
            case 3:
                volume = sys + "%" + " / " + mic + "%";
                break;
            default:
                volume = "";
                break;
        }
        audioItem.setSummary(volume);
        audioItem.setTag(RecordSettings.getAudioSourceLabel());
    }

    /**
     * The title joins the internal or SD tag, "/", and the folder name. The summary joins the
     * available-space text and the recordable-duration text with two spaces. It colours from the
     * first occurrence of the duration text to the end in the theme colour. The tag keeps the
     * chosen string resource id.
     */
    public void refreshSavePathItem() {
        int sourceRes;
        if (StorageManager2.getInstance().isInternal()) {
            sourceRes = R.string.save_internal_tag;
        } else {
            sourceRes = R.string.save_sd_tag;
        }
        String sourceText = getString(sourceRes);
        savePath.setTitle(sourceText + '/' + StorageManager2.getInstance().getFolderName());
        String available = activity.getResources().getString(R.string.available,
                RecordSettings.usedSpaceText);
        String duration = activity.getResources().getString(R.string.can_recorder,
                RecordSettings.durationText);
        String full = available + "  " + duration;
        SpannableString spannable = new SpannableString(full);
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.theme_color)),
                full.indexOf(duration), full.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        savePath.setSummary(spannable);
        savePath.setTag(sourceRes);
    }

    /**
     * Applies a choice made in a dialog. Ids 1 to 5 match the numbers this fragment passes to
     * SelectDialog for resolution, quality, fps, orientation and save path. Id 6 re-reads the
     * countdown row and 7 the hide-window row. Any exception is swallowed and skips the rest.
     * Otherwise, for every id, including unknown ones, the open SelectDialog is dismissed 100 ms
     * later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordSettingChanged(RecordItem item) {
        if (item == null) {
            return;
        }
        try {
            switch (item.getId()) {
                case 1:
                    // Resolution is written to both AppSettings and RecordSettings, and the row
                    // then reads its label back from RecordSettings.
                    AppSettings.getInstance().setResolution(item.getLabel());
                    RecordSettings.setResolution(item.getLabel());
                    resolutionItem.setTag(RecordSettings.getResolutionLabel());
                    adapter.notifyItemChanged(resolutionItem.getItemType());
                    updateMainActivity();
                    break;
                case 2:
                    // The localized auto label is stored as "-1", the code that buildItems turns
                    // back into the auto label. Any other label is stored as it is and shown as
                    // the tag.
                    AppSettings.getInstance().setBitrate(
                            TextUtils.equals(getResources().getString(R.string.auto),
                                    item.getLabel())
                                    ? "-1"
                                    : item.getLabel());
                    qualityItem.setTag(item.getLabel());
                    adapter.notifyItemChanged(qualityItem.getItemType());
                    updateMainActivity();
                    break;
                case 3:
                    AppSettings.getInstance().setFps(
                            TextUtils.equals(getResources().getString(R.string.auto),
                                    item.getLabel())
                                    ? "-1"
                                    : item.getLabel());
                    updateMainActivity();
                    fpsItem.setTag(item.getLabel());
                    adapter.notifyItemChanged(fpsItem.getItemType());
                    break;
                case 4:
                    // Auto maps to -1 and land to 0; every other label, including an unexpected
                    // one, maps to 1.
                    if (TextUtils.equals(getResources().getString(R.string.auto),
                            item.getLabel())) {
                        AppSettings.getInstance().setOrientation(-1);
                    } else if (TextUtils.equals(getResources().getString(R.string.land),
                            item.getLabel())) {
                        AppSettings.getInstance().setOrientation(0);
                    } else {
                        AppSettings.getInstance().setOrientation(1);
                    }
                    refreshOrientationItem();
                    adapter.notifyItemChanged(orientationItem.getItemType());
                    break;
                case 5:
                    // A count of 1 selects the SD card; StorageManager2.clearSdCard runs before
                    // the row re-reads the save location.
                    SdCardPrefs.getInstance().setSdEnabled(item.getCount() == 1);
                    StorageManager2.getInstance().clearSdCard();
                    refreshSavePathItem();
                    adapter.notifyItemChanged(savePath.getItemType());
                    updateMainActivity();
                    break;
                case 6:
                    refreshCountdownItem();
                    adapter.notifyItemChanged(countdownItem.getItemType());
                    break;
                case 7:
                    hideWindowItem.setTag(AppSettings.getInstance().isHideWindow());
                    adapter.notifyItemChanged(hideWindowItem.getItemType());
                    break;
            }
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectDialog != null) {
                        selectDialog.dismiss();
                    }
                }
            }, 100L);
        } catch (Exception ignored) {
        }
    }

    /**
     * Any RefreshEvent, whatever it carries, re-reads the save location row; exceptions are
     * swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStorageChanged(RefreshEvent event) {
        try {
            refreshSavePathItem();
            adapter.notifyItemChanged(savePath.getItemType());
        } catch (Exception ignored) {
        }
    }

    /**
     * Only a FlagHolder carrying true re-reads audio, screenshot, brush, camera, orientation and
     * shake-stop state and redraws the whole list. False is ignored, so the FlagHolder(false)
     * events this fragment posts after a tool toggle do not loop back into a refresh here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordStateChanged(FlagHolder holder) {
        try {
            if (holder.getFlag()) {
                refreshAudioItem();
                screenshot.setTag(AppSettings.getInstance().isScreenShotShow());
                brush.setTag(AppSettings.getInstance().isBrushEnabled());
                camera.setTag(AppSettings.getInstance().isCameraShow());
                refreshOrientationItem();
                shakeStopItem.setTag(AppSettings.getInstance().isShakeStop());
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The null check covers calls made before initViews has found the RecyclerView.
     */
    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Only a MainActivity host is asked to update its UI; any other host activity is left alone.
     */
    public void updateMainActivity() {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateUi();
        }
    }

    /**
     * Public entry point that rebuilds every row from the current stored settings.
     */
    public void rebuildItems() {
        buildItems();
    }

    /**
     * Compares the tapped row with the row fields through Objects.equals and handles the first
     * match. A tap on a group row, the closing row or a row not listed has no effect. Rows that
     * change recording settings go through canModifySettings or the same idle-and-no-countdown
     * test.
     */
    @Override
    public void onSettingClick(View view, final MenuItem2 item, int position) {
        // The warning and repair rows lead only to the overlay request, with pendingKey cleared
        // first.
        if (Objects.equals(warningItem, item)
                || Objects.equals(repairSystemUi, item)) {
            pendingKey = "";
            requestOverlayIfRecording();
            return;
        }
        // Audio is gated by isEngineActive rather than canModifySettings.
        if (Objects.equals(audioItem, item)) {
            if (RecordManager.getInstance().isEngineActive()) {
                ActivityLauncher2.startAudioSettings(activity, false);
            } else {
                ToastUtils.show(activity, R.string.not_modify_when_recording);
            }
        } else if (Objects.equals(resolutionItem, item)) {
            if (canModifySettings()) {
                // The last argument (1 to 4 here, 5 for the save path) is the id the RecordItem
                // handler switches on to apply the choice.
                selectDialog = new SelectDialog(activity, RecordSettings.resolutions,
                        RecordSettings.getResolution(), 1);
                selectDialog.show(getResources().getString(R.string.resolution), "");
            }
        } else if (Objects.equals(qualityItem, item)) {
            if (canModifySettings()) {
                selectDialog = new SelectDialog(activity, RecordSettings.bitrates,
                        AppSettings.getInstance().getBitrate(), 2);
                selectDialog.show(getResources().getString(R.string.quality),
                        getResources().getString(R.string.quality_subtitle));
            }
        } else if (Objects.equals(fpsItem, item)) {
            if (canModifySettings()) {
                selectDialog = new SelectDialog(activity, RecordSettings.frameRates,
                        AppSettings.getInstance().getFps(), 3);
                selectDialog.show(getResources().getString(R.string.fps),
                        getResources().getString(R.string.fps_subtitle));
            }
        } else if (Objects.equals(orientationItem, item)) {
            if (canModifySettings()) {
                selectDialog = new SelectDialog(activity, RecordSettings.orientations,
                        String.valueOf(AppSettings.getInstance().getOrientation()), 4);
                selectDialog.show(getResources().getString(R.string.orientation),
                        getResources().getString(R.string.orientation_subtitle));
            }
        } else if (Objects.equals(recordModeItem, item)) {
            // Same test as canModifySettings, written out inline. The dialog's callback re-reads
            // the stored mode instead of using the result it receives.
            if (RecordManager.getInstance().isIdle()
                    && !FloatWindowController.getInstance().isCountdownRunning()) {
                RecordModeDialog dialog = new RecordModeDialog(activity);
                dialog.setCallback(new BaseDialog.ResultCallback<Integer>() {
                    @Override
                    public void onResult(Integer result) {
                        int mode = AppSettings.getInstance().getRecordingMode();
                        recordModeItem.setTag(mode == 0
                                ? R.string.common_mode
                                : R.string.basic_mode);
                        adapter.notifyItemChanged(recordModeItem.getItemType());
                    }
                });
                dialog.show();
            } else {
                ToastUtils.show(activity, R.string.not_modify_when_recording);
            }
        } else if (Objects.equals(countdownItem, item)) {
            // The countdown popup opens without any recording check.
            new CountdownPopup(activity, AppSettings.getInstance().getCountDown()).show();
        } else if (Objects.equals(hideWindowItem, item)) {
            // Checkbox toggles flip the Boolean tag and store it. Hide-window and shake-stop are
            // not gated by canModifySettings, while screen-off is.
            boolean value = !(Boolean) hideWindowItem.getTag();
            hideWindowItem.setTag(value);
            AppSettings.getInstance().setHideWindow(value);
        } else if (Objects.equals(shakeStopItem, item)) {
            boolean value = !(Boolean) shakeStopItem.getTag();
            shakeStopItem.setTag(value);
            AppSettings.getInstance().setShakeStop(value);
        } else if (Objects.equals(screenOffItem, item)) {
            if (canModifySettings()) {
                boolean value = !(Boolean) screenOffItem.getTag();
                screenOffItem.setTag(value);
                AppSettings.getInstance().setScreenOffRecorder(value);
            }
        } else if (Objects.equals(regionItem, item)) {
            if (canModifySettings()) {
                // With overlay access, the tap calls FloatWindowController.resetSensor. Without
                // it, the overlay request is made; its idle check already holds, since
                // canModifySettings passed.
                if (OverlayPermission.canDrawOverlays(activity)) {
                    FloatWindowController.getInstance().resetSensor();
                } else {
                    requestOverlayIfRecording();
                }
            }
        } else if (Objects.equals(timedItem, item)) {
            if (canModifySettings()) {
                new DurationPickerWindow(activity).show();
            }
        } else if (Objects.equals(popupAfterShot, item)) {
            boolean value = !(Boolean) popupAfterShot.getTag();
            popupAfterShot.setTag(value);
            AppSettings.getInstance().setPopUp(value);
        } else if (Objects.equals(popupAfterRecord, item)) {
            boolean value = !(Boolean) popupAfterRecord.getTag();
            popupAfterRecord.setTag(value);
            AppSettings.getInstance().setPopUpAfterRecord(value);
        } else if (Objects.equals(screenshotSound, item)) {
            boolean value = !(Boolean) screenshotSound.getTag();
            screenshotSound.setTag(value);
            AppSettings.getInstance().setScreenshotSoundEnabled(value);
        } else if (Objects.equals(showTouchTip, item)) {
            // The flag is stored and the row disabled at once, and later rebuilds keep the row
            // disabled because they read the same flag.
            AppSettings.getInstance().setShowBridge(true);
            AndroidUtil.start(activity, ShowTouchTipActivity2.class);
            showTouchTip.setEnabled(false);
            adapter.notifyItemChanged(showTouchTip.getItemType());
        } else if (Objects.equals(customFloatBall, item)) {
            if (RecordManager.getInstance().isIdle()
                    && !FloatWindowController.getInstance().isCountdownRunning()) {
                // Clearing the bridge flag and disabling the row makes this a one-time entry that
                // rebuilds keep disabled.
                AppSettings.getInstance().setCustomFloatBallSettingsBridge(false);
                ActivityLauncher2.startFloatBallSettings(activity, false);
                customFloatBall.setEnabled(false);
                adapter.notifyItemChanged(customFloatBall.getItemType());
            } else {
                ToastUtils.show(activity, R.string.not_modify_when_recording);
            }
        } else if (Objects.equals(screenshot, item)) {
            // pendingKey is set before the support check, so that if the overlay request is made
            // and granted, the 4001 result switches the screenshot tool on.
            pendingKey = "screenshot";
            if (RecordManager.getInstance().isRecordSupportedIn(activity)) {
                boolean value = !(Boolean) screenshot.getTag();
                screenshot.setTag(value);
                AppSettings.getInstance().setScreenShotShow(value);
                FloatWindowController.getInstance().updateSideButton();
                EventBus.getDefault().post(new FlagHolder(false));
            } else {
                requestOverlayIfRecording();
            }
        } else if (Objects.equals(camera, item)) {
            pendingKey = "camera";
            if (RecordManager.getInstance().isRecordSupportedIn(activity)) {
                // An enabled camera is turned off at once. Turning it on needs the camera
                // permission; without it, a request is made and the codes 7000 and 7001 below
                // handle the outcome. FlagHolder(false) is posted even when only a request was
                // started.
                if ((Boolean) camera.getTag()) {
                    setCameraEnabled(false);
                } else if (CameraPermission.hasPermission(activity)) {
                    setCameraEnabled(true);
                } else {
                    CameraPermission.requestPermission(this);
                }
                EventBus.getDefault().post(new FlagHolder(false));
            } else {
                requestOverlayIfRecording();
            }
        } else if (Objects.equals(brush, item)) {
            pendingKey = "brush";
            if (RecordManager.getInstance().isRecordSupportedIn(activity)) {
                boolean value = !(Boolean) brush.getTag();
                brush.setTag(value);
                AppSettings.getInstance().setBrushEnabled(value);
                FloatWindowController.getInstance().toggleFloatingMode();
                EventBus.getDefault().post(new FlagHolder(false));
            } else {
                requestOverlayIfRecording();
            }
        } else if (Objects.equals(avoidStop, item)) {
            // 2101 is the request code that onActivityResult waits on to rebuild the list once the
            // exemption is granted.
            BatteryOptimizationHelper.startBatteryOptimizationRequestFromFragment(this,
                    2101);
        } else if (Objects.equals(savePath, item)) {
            // On SDK 30 and above, the choice between internal storage and SD card is offered
            // through a SelectDialog, but only when StorageManager2 reports an external root;
            // otherwise the tap does nothing. Below SDK 30, a folder picker opens when settings
            // may be changed, and code 9001 below is where a picked folder is taken.
            if (Build.VERSION.SDK_INT >= 30) {
                if (!TextUtils.isEmpty(StorageManager2.getInstance().getExternalRoot())) {
                    String label;
                    List<String> list = RecordSettings.savePaths;
                    // savePaths index 1 is preselected when SD is enabled and index 0 otherwise,
                    // so the list must hold at least two entries.
                    if (SdCardPrefs.getInstance().isSdEnabled()) {
                        label = list.get(1);
                    } else {
                        label = list.get(0);
                    }
                    selectDialog = new SelectDialog(activity, list, label, 5);
                    selectDialog.show(getResources().getString(R.string.save_path), "");
                }
            } else if (canModifySettings()) {
                DocumentTreePermission.openFolderPicker(this);
            }
        } else if (Objects.equals(englishLanguage, item)) {
            // As with the other checkbox rows, the tag is flipped and stored first; then
            // FreestyleOperationListener.onResume and RecordService.startRecordService run.
            boolean value = !(Boolean) englishLanguage.getTag();
            englishLanguage.setTag(value);
            AppSettings.getInstance().setEnglishLanguage(value);
            FreestyleOperationListener.onResume(activity);
            RecordService.startRecordService();
        } else if (Objects.equals(hideUpdateReminder, item)) {
            boolean value = !(Boolean) hideUpdateReminder.getTag();
            hideUpdateReminder.setTag(value);
            UpdateManager.getInstance().setReminderHidden(value);
        } else if (Objects.equals(checkForUpdate, item)) {
            UpdateManager.getInstance().checkForUpdate(activity);
        } else if (Objects.equals(rateForUs, item)) {
            AdManager.attachAds(activity);
        } else if (Objects.equals(privacyPolicy, item)) {
            // The policy screen gets local asset files for both variants, plus the two URLs from
            // PrivacyConfig.
            PrivacyPolicyActivity.open(activity,
                    new PrivacyPolicyBuilder().setAssetFile("AppPrivacy.html")
                            .setAssetFileCn("AppPrivacy_cn.html")
                            .setPrivacyUrl(PrivacyConfig.getPrivacyUrl())
                            .setPrivacyUrlCn(PrivacyConfig.getPrivacyUrlCn())
                            .setTitle(getResources().getString(R.string.privacy_policy_title)));
        }
    }

    /**
     * Handles the results of screens this fragment started, by request code; codes not listed only
     * reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2101:
                // Waits 2 seconds before checking the exemption again. The list is rebuilt only if
                // the app is now exempt, which drops the avoidStop row.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BatteryOptimizationHelper.isIgnoringBatteryOptimizations(activity)) {
                            buildItems();
                        }
                    }
                }, 2000L);
                break;
            case 4001:
                // After 1 second, records whether overlays may now be drawn. If recording is then
                // supported, the tool named in pendingKey is switched on; an empty key matches no
                // case. All floating windows are refreshed and the list is rebuilt, which drops
                // the warning row and picks up the new tool state.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecordManager.getInstance()
                                .setRecordSupported(OverlayPermission.canDrawOverlays(activity));
                        if (RecordManager.getInstance().isRecordSupportedIn(activity)) {
                            // Turn on the tool that asked for the overlay permission
                            switch (pendingKey) {
                                case "camera":
                                    AppSettings.getInstance().setCameraShow(true);
                                    break;
                                case "brush":
                                    AppSettings.getInstance().setBrushEnabled(true);
                                    break;
                                case "screenshot":
                                    AppSettings.getInstance().setScreenShotShow(true);
                                    break;
                            }
                            FloatWindowController.getInstance().refreshAll();
                            buildItems();
                        }
                    }
                }, 1000L);
                break;
            case 7001:
                // The camera tool ends up on exactly when the permission is now held, and off
                // otherwise.
                setCameraEnabled(CameraPermission.hasPermission(activity));
                break;
            case 9001:
                // Folder access is taken from the returned Intent before the save location row is
                // re-read and the main activity updated.
                FileCopier.takePermission(activity, data);
                refreshSavePathItem();
                adapter.notifyItemChanged(savePath.getItemType());
                updateMainActivity();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 7000, a granted camera permission turns the camera on. A refusal builds a
        // rationale dialog through PermissionRequestBuilder, whose negative button turns the
        // camera off and closes the dialog.
        if (requestCode == 7000) {
            if (CameraPermission.hasPermission(activity)) {
                setCameraEnabled(true);
            } else {
                PermissionRequestBuilder.of(activity)
                        .setFragment(this)
                        .setTitle(R.string.request_permission_desc_camera_1)
                        .setMessage(R.string.request_permission_desc_camera_2)
                        .setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setCameraEnabled(false);
                                dialog.dismiss();
                            }
                        })
                        .build("camera")
                        .launchRequest(R.color.theme_color);
            }
        }
    }
}
