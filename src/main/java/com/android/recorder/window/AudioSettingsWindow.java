/*
 * Builds a full-screen dimmed overlay with two tabs: one to pick the recording audio source, one
 * to set the microphone and internal-audio volumes. The constructor fills in the window
 * parameters, inflates and wires the views, then calls updateAudioState to draw the current
 * AppSettings values. A tap on a source row stores the new source, redraws through
 * updateAudioState and posts a FlagHolder on the EventBus. The microphone, internal and combined
 * rows first check MicrophonePermission; without it they start PermissionRecordeAudioActivity
 * instead. Sliders hold half the stored percentage, and isTouchEnabled blocks them while a
 * recording runs. Closing asks FloatWindowController to remove this window and show the record
 * window.
 */
package com.android.recorder.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.activity.InternalAudioListActivity;
import com.android.recorder.activity.PermissionRecordeAudioActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.VolumeProgress;
import com.lb.library.ToastUtils;

import prisario.util.permission.MicrophonePermission;
import org.greenrobot.eventbus.EventBus;

import tool.video.screen.recorder.R;

/**
 * 音频设置窗口
 */
public class AudioSettingsWindow extends RelativeLayout
        implements View.OnClickListener, VolumeProgress.OnProgressChangeListener, VolumeProgress.TouchEnableCallback {

    /**
     * Full-screen overlay for choosing the recording audio source and the microphone and
     * internal-audio volumes. Selection state is read from and written to AppSettings, where
     * sources are 0 mute, 1 microphone, 2 internal audio and 3 both.
     */
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private View bgTitleSource;
    private View bgTitleVolume;
    private View sourceLayout;
    private View volumeLayout;
    private View muteLayout;
    private AppCompatImageView muteIcon;
    private TextView muteText;
    private AppCompatImageView muteSelected;
    private View microphoneLayout;
    private AppCompatImageView microphoneIcon;
    private TextView microphoneText;
    private TextView microphoneSubText;
    private AppCompatImageView microphoneSelected;
    private View internalAudioLayout;
    private AppCompatImageView internalAudioIcon;
    private TextView internalAudioText;
    private TextView internalAudioSubText;
    private AppCompatImageView internalAudioSelected;
    private View internalAndMicrophoneLayout;
    private AppCompatImageView internalAndMicrophoneIcon;
    private TextView internalAndMicrophoneText;
    private TextView internalAndMicrophoneSubText;
    private AppCompatImageView internalAndMicrophoneSelected;
    private View microphoneVolumeLayout;
    private TextView microphoneVolumeValue;
    private VolumeProgress microphoneVolumeProgress;
    private View internalAudioVolumeLayout;
    private TextView internalAudioVolumeValue;
    private VolumeProgress internalAudioVolumeProgress;
    private TextView volumeReset;

    public AudioSettingsWindow(Context context) {
        this(context, null);
    }

    public AudioSettingsWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before updateAudioState, because updateAudioState uses the view fields
     * that initViews fills in.
     */
    public AudioSettingsWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initWindowParams();
        initViews();
        updateAudioState();
    }

    /**
     * The first link shows only when internal audio is selected and the second only when internal
     * audio plus microphone is selected; both open InternalAudioListActivity.
     */
    private View checkSupportedAppList1;
    private View checkSupportedAppList2;

    /**
     * Inflates the layout into this view and caches its children. Clickable children send taps to
     * onClick. Each slider reports changes to onProgressChanged and uses isTouchEnabled as its
     * touch callback.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_window_custom_float_ball, this);

        // A tap on the root area outside the content closes the overlay (see onClick).
        findViewById(R.id.root).setOnClickListener(this);

        // 防止点击穿透
        findViewById(com.prisario.ffmpegtrimlib.R.id.content).setOnClickListener(this);

        findViewById(R.id.layout_title_source).setOnClickListener(this);
        findViewById(R.id.layout_title_volume).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        bgTitleSource = findViewById(R.id.bg_title_source);
        bgTitleVolume = findViewById(R.id.bg_title_volume);

        sourceLayout = findViewById(R.id.source_layout);
        volumeLayout = findViewById(R.id.volume_layout);

        muteLayout = findViewById(R.id.mute_layout);
        muteLayout.setOnClickListener(this);
        muteIcon = findViewById(R.id.mute_icon);
        muteText = findViewById(R.id.mute_text);
        muteSelected = findViewById(R.id.mute_selected);

        microphoneLayout = findViewById(R.id.microphone_layout);
        microphoneLayout.setOnClickListener(this);
        microphoneIcon = findViewById(R.id.microphone_icon);
        microphoneText = findViewById(R.id.microphone_text);
        microphoneSubText = findViewById(R.id.microphone_sub_text);
        microphoneSelected = findViewById(R.id.microphone_selected);

        internalAudioLayout = findViewById(R.id.internal_audio_layout);
        internalAudioLayout.setOnClickListener(this);
        internalAudioIcon = findViewById(R.id.internal_audio_icon);
        internalAudioText = findViewById(R.id.internal_audio_text);
        internalAudioSubText = findViewById(R.id.internal_audio_sub_text);
        internalAudioSelected = findViewById(R.id.internal_audio_selected);

        checkSupportedAppList1 = findViewById(R.id.check_supported_app_list_1);
        checkSupportedAppList1.setOnClickListener(this);
        checkSupportedAppList2 = findViewById(R.id.check_supported_app_list_2);
        checkSupportedAppList2.setOnClickListener(this);

        internalAndMicrophoneLayout = findViewById(R.id.internal_and_microphone_layout);
        internalAndMicrophoneLayout.setOnClickListener(this);
        internalAndMicrophoneIcon = findViewById(R.id.internal_and_microphone_icon);
        internalAndMicrophoneText = findViewById(R.id.internal_and_microphone_text);
        internalAndMicrophoneSubText = findViewById(R.id.internal_and_microphone_sub_text);
        internalAndMicrophoneSelected = findViewById(R.id.internal_and_microphone_selected);

        volumeReset = findViewById(R.id.volume_reset);
        volumeReset.setOnClickListener(this);
        microphoneVolumeLayout = findViewById(R.id.microphone_volume_layout);
        microphoneVolumeValue = findViewById(R.id.microphone_volume_value);
        microphoneVolumeProgress = findViewById(R.id.microphone_volume_progress);
        microphoneVolumeProgress.setOnProgressChangeListener(this);
        microphoneVolumeProgress.setOnTouchEnableCallback(this);
        internalAudioVolumeLayout = findViewById(R.id.internal_audio_volume_layout);
        internalAudioVolumeValue = findViewById(R.id.internal_audio_volume_value);
        internalAudioVolumeProgress = findViewById(R.id.internal_audio_volume_progress);
        internalAudioVolumeProgress.setOnProgressChangeListener(this);
        internalAudioVolumeProgress.setOnTouchEnableCallback(this);
    }

    /**
     * API 26 and later needs TYPE_APPLICATION_OVERLAY for app overlays, so older releases use
     * TYPE_SYSTEM_ALERT. FLAG_DIM_BEHIND with dimAmount 0.7 darkens whatever lies beneath.
     * FLAG_NOT_FOCUSABLE is left out, so the window can receive the key events that
     * dispatchKeyEvent handles.
     */
    private void initWindowParams() {
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.dimAmount = 0.7F;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Index 0 shows the source tab and 1 shows the volume tab, and the title highlight moves to
     * match. Any other index hides both highlights and leaves the panels as they were. Below API
     * 26 the volume panel is always hidden, so the volume tab shows neither panel there.
     */
    private void setSelectIndex(int selectedIndex) {
        bgTitleSource.setVisibility(selectedIndex == 0 ? VISIBLE : GONE);
        bgTitleVolume.setVisibility(selectedIndex == 1 ? VISIBLE : GONE);
        if (selectedIndex == 0) {
            sourceLayout.setVisibility(VISIBLE);
            volumeLayout.setVisibility(GONE);
        } else if (selectedIndex == 1) {
            sourceLayout.setVisibility(GONE);
            // With mute (0) there is nothing to adjust, so the volume panel stays hidden. A stored
            // value outside 0..3 leaves the panel's visibility unchanged.
            switch (AppSettings.getInstance().getAudioSource()) {
                case 0: // mute
                    volumeLayout.setVisibility(GONE);
                    break;
                case 1: // microphone
                case 2: // internal audio
                case 3: // internal audio and microphone
                    volumeLayout.setVisibility(VISIBLE);
                    break;
            }
        }
        if (Build.VERSION.SDK_INT < 26) {
            volumeLayout.setVisibility(GONE);
        }
    }

    /**
     * Shows a toast and returns false whenever RecordManager is not idle, so volumes cannot be
     * changed during a recording.
     */
    @Override
    public boolean isTouchEnabled() {
        RecordManager recordManager = RecordManager.getInstance();
        boolean enabled = recordManager.isIdle();
        if (!enabled) {
            ToastUtils.show(getContext(), R.string.not_modify_when_recording);
        }
        return enabled;
    }

    /**
     * The stored percentage is twice the slider progress; for example, progress 60 saves 120.
     * Passing false refreshes the labels and the reset button without pushing a value back into
     * the slider being dragged. Unlike reset, no FlagHolder is posted here.
     */
    @Override
    public void onProgressChanged(VolumeProgress progressbar, int progress) {
        if (microphoneVolumeProgress == progressbar) {
            AppSettings.getInstance().setMicrophoneVolume(progress * 2);
            setAudioProgress(false);
        } else if (internalAudioVolumeProgress == progressbar) {
            AppSettings.getInstance().setInternalAudioVolume(progress * 2);
            setAudioProgress(false);
        }
    }

    /**
     * Always switches to the source tab first, then highlights one of the four rows according to
     * the stored source. Mute leaves the per-source volume rows and sliders untouched. It is
     * public, so it can be re-run to resync with AppSettings.
     */
    public void updateAudioState() {
        setSelectIndex(0);
        switch (AppSettings.getInstance().getAudioSource()) {
            case 0: // mute
                setMuteEnable(true);
                setMicrophoneEnable(false);
                setInternalAudioEnable(false);
                setInternalAndMicrophoneEnable(false);
                break;
            case 1: // microphone
                setMuteEnable(false);
                setMicrophoneEnable(true);
                setInternalAudioEnable(false);
                setInternalAndMicrophoneEnable(false);
                microphoneVolumeLayout.setVisibility(VISIBLE);
                internalAudioVolumeLayout.setVisibility(GONE);
                setAudioProgress(true);
                break;
            case 2: // internal audio
                setMuteEnable(false);
                setMicrophoneEnable(false);
                setInternalAudioEnable(true);
                setInternalAndMicrophoneEnable(false);
                microphoneVolumeLayout.setVisibility(GONE);
                internalAudioVolumeLayout.setVisibility(VISIBLE);
                setAudioProgress(true);
                break;
            case 3: // internal audio and microphone
                setMuteEnable(false);
                setMicrophoneEnable(false);
                setInternalAudioEnable(false);
                setInternalAndMicrophoneEnable(true);
                microphoneVolumeLayout.setVisibility(VISIBLE);
                internalAudioVolumeLayout.setVisibility(VISIBLE);
                setAudioProgress(true);
                break;
        }
        // Below API 29 the internal and combined rows are hidden even when the stored source is 2
        // or 3. The row highlight above has already been applied by this point.
        if (Build.VERSION.SDK_INT < 29) {
            internalAudioLayout.setVisibility(GONE);
            internalAndMicrophoneLayout.setVisibility(GONE);
        }
    }

    /**
     * Back and Home both close the overlay and bring back the record window. The event is still
     * passed on to super afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            FloatWindowController.getInstance().removeAudioSettings();
            FloatWindowController.getInstance().showRecordWindow();
        }
        return super.dispatchKeyEvent(event);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return layoutParams;
    }

    /**
     * Sends each tapped view to its action. The content area has an empty branch so taps inside it
     * do not reach the root's close action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.root || id == R.id.close) {
            FloatWindowController.getInstance().removeAudioSettings();
            FloatWindowController.getInstance().showRecordWindow();
        } else if (id == com.prisario.ffmpegtrimlib.R.id.content) {
            // 防止点击穿透
        } else if (id == R.id.layout_title_source) {
            setSelectIndex(0);
        } else if (id == R.id.layout_title_volume) {
            setSelectIndex(1);
        } else if (id == R.id.mute_layout) {
            // The order is: save the source, redraw from AppSettings, then post FlagHolder, so
            // that listeners see the saved value.
            AppSettings.getInstance().setAudioSource(0);
            updateAudioState();
            EventBus.getDefault().post(new FlagHolder());
        } else if (id == R.id.microphone_layout) {
            // Without permission the setting is left unchanged here. The permission activity
            // receives the requested source index, which is 1 in this row, 2 for internal audio
            // and 3 for combined.
            if (MicrophonePermission.hasPermission(getContext())) {
                AppSettings.getInstance().setAudioSource(1);
                updateAudioState();
                EventBus.getDefault().post(new FlagHolder());
            } else {
                PermissionRecordeAudioActivity.start(getContext(), "AudioSetting", 1);
            }
        } else if (id == R.id.internal_audio_layout) {
            if (MicrophonePermission.hasPermission(getContext())) {
                AppSettings.getInstance().setAudioSource(2);
                updateAudioState();
                EventBus.getDefault().post(new FlagHolder());
            } else {
                PermissionRecordeAudioActivity.start(getContext(), "AudioSetting", 2);
            }
        } else if (id == R.id.internal_and_microphone_layout) {
            if (MicrophonePermission.hasPermission(getContext())) {
                AppSettings.getInstance().setAudioSource(3);
                updateAudioState();
                EventBus.getDefault().post(new FlagHolder());
            } else {
                PermissionRecordeAudioActivity.start(getContext(), "AudioSetting", 3);
            }
        } else if (id == R.id.check_supported_app_list_1 || id == R.id.check_supported_app_list_2) {
            // This removes the overlay but does not show the record window, unlike the close
            // actions.
            InternalAudioListActivity.start(getContext(), true, true);
            FloatWindowController.getInstance().removeAudioSettings();
        } else if (id == R.id.volume_reset) {
            // Both volumes go back to 100. setAudioProgress(true) then moves both sliders to 50,
            // and FlagHolder tells listeners about the change.
            AppSettings.getInstance().setMicrophoneVolume(100);
            AppSettings.getInstance().setInternalAudioVolume(100);
            setAudioProgress(true);
            EventBus.getDefault().post(new FlagHolder());
        }
    }

    /**
     * Reads both stored volumes. Reset is enabled only when a volume used by the current source is
     * not 100; for mute the previous enabled state is kept. The reset text colour follows that
     * state. Both labels are always rewritten, but the sliders are moved only when init is true;
     * for example, a volume of 150 shows "150%" and sets the slider to 75.
     */
    @SuppressLint("SetTextI18n")
    public void setAudioProgress(boolean init) {
        int microphone1 = AppSettings.getInstance().getMicrophoneVolume();
        int microphone2 = AppSettings.getInstance().getInternalAudioVolume();
        switch (AppSettings.getInstance().getAudioSource()) {
            case 1: // microphone
                volumeReset.setEnabled(microphone1 != 100);
                break;
            case 2: // internal audio
                volumeReset.setEnabled(microphone2 != 100);
                break;
            case 3: // internal audio and microphone
                volumeReset.setEnabled(!(microphone1 == 100 && microphone2 == 100));
                break;
        }
        volumeReset.setTextColor(getResources().getColor(volumeReset.isEnabled()
                ? R.color.theme_color : R.color.progress_normal));
        microphoneVolumeValue.setText(microphone1 + "%");
        if (init) {
            microphoneVolumeProgress.setProgress(microphone1 / 2);
        }
        internalAudioVolumeValue.setText(microphone2 + "%");
        if (init) {
            internalAudioVolumeProgress.setProgress(microphone2 / 2);
        }
    }

    /**
     * When enabled, the row gets a tinted background, a theme-coloured icon and title, its sub
     * text and its check mark; when disabled these are reverted. This row also shows or hides the
     * second supported-app link.
     */
    public void setInternalAndMicrophoneEnable(boolean enable) {
        internalAndMicrophoneLayout.setBackgroundResource(enable ? R.color.theme_color_alpha_10 : R.color.transparent);
        int color = getResources().getColor(enable ? R.color.theme_color : R.color.setting_text_color);
        internalAndMicrophoneIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        internalAndMicrophoneText.setTextColor(color);
        internalAndMicrophoneSubText.setVisibility(enable ? VISIBLE : GONE);
        internalAndMicrophoneSelected.setVisibility(enable ? VISIBLE : GONE);
        checkSupportedAppList2.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Same styling as the combined row; this one shows or hides the first supported-app link.
     */
    public void setInternalAudioEnable(boolean enable) {
        internalAudioLayout.setBackgroundResource(enable ? R.color.theme_color_alpha_10 : R.color.transparent);
        int color = getResources().getColor(enable ? R.color.theme_color : R.color.setting_text_color);
        internalAudioIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        internalAudioText.setTextColor(color);
        internalAudioSubText.setVisibility(enable ? VISIBLE : GONE);
        internalAudioSelected.setVisibility(enable ? VISIBLE : GONE);
        checkSupportedAppList1.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setMicrophoneEnable(boolean enable) {
        microphoneLayout.setBackgroundResource(enable ? R.color.theme_color_alpha_10 : R.color.transparent);
        int color = getResources().getColor(enable ? R.color.theme_color : R.color.setting_text_color);
        microphoneIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        microphoneText.setTextColor(color);
        microphoneSubText.setVisibility(enable ? VISIBLE : GONE);
        microphoneSelected.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * The mute row has no sub text, so only the background, colours and check mark change.
     */
    public void setMuteEnable(boolean enable) {
        muteLayout.setBackgroundResource(enable ? R.color.theme_color_alpha_10 : R.color.transparent);
        int color = getResources().getColor(enable ? R.color.theme_color : R.color.setting_text_color);
        muteIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        muteText.setTextColor(color);
        muteSelected.setVisibility(enable ? VISIBLE : GONE);
    }

}
