/*
 * Lets the user pick one of four recording audio sources and adjust microphone and internal audio
 * volume. The stored source code drives the screen: 0 is mute, 1 microphone, 2 internal audio and
 * 3 both, and initUI reads it to highlight one row and show the matching volume sliders. Clicks
 * and slider drags are refused with a toast unless RecordManager reports its engine active.
 * Choosing 1, 2 or 3 without microphone permission stores the choice in pendingAudioSource and
 * requests the permission, and onRequestPermissionsResult applies it once granted. Sliders work on
 * half the stored volume scale.
 */
package com.android.recorder.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomToolbarLayout;
import com.android.recorder.view.VolumeProgress;
import com.lb.library.ToastUtils;

import prisario.util.permission.MicrophonePermission;
import prisario.util.permission.PermissionRequestBuilder;

import tool.video.screen.recorder.R;

public class AudioSettingsActivity extends BaseActivity implements View.OnClickListener, VolumeProgress.OnProgressChangeListener, VolumeProgress.TouchEnableCallback {
    /**
     * Views of the mute row, which has no sub text and no supported-app link.
     */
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
    /**
     * Link to the supported-app list, visible only while internal audio alone is selected.
     */
    private View checkSupportedAppList1;

    private View internalAndMicrophoneLayout;
    private AppCompatImageView internalAndMicrophoneIcon;
    private TextView internalAndMicrophoneText;
    private TextView internalAndMicrophoneSubText;
    private AppCompatImageView internalAndMicrophoneSelected;
    /**
     * Second link to the same list, visible only while the combined source is selected.
     */
    private View checkSupportedAppList2;

    /**
     * Holds the reset button and both volume rows; hidden for mute and below API 26.
     */
    private View volumeLayout;
    private TextView volumeReset;
    private View microphoneVolumeLayout;
    private TextView microphoneVolumeValue;
    private VolumeProgress microphoneVolumeProgress;
    private View internalAudioVolumeLayout;
    private TextView internalAudioVolumeValue;
    private VolumeProgress internalAudioVolumeProgress;


    /**
     * Binds every view and registers the listeners; it must run before initUI or any update
     * method, because those use these fields directly.
     */
    private void initView() {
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

        internalAndMicrophoneLayout = findViewById(R.id.internal_and_microphone_layout);
        internalAndMicrophoneLayout.setOnClickListener(this);
        internalAndMicrophoneIcon = findViewById(R.id.internal_and_microphone_icon);
        internalAndMicrophoneText = findViewById(R.id.internal_and_microphone_text);
        internalAndMicrophoneSubText = findViewById(R.id.internal_and_microphone_sub_text);
        internalAndMicrophoneSelected = findViewById(R.id.internal_and_microphone_selected);
        checkSupportedAppList2 = findViewById(R.id.check_supported_app_list_2);
        checkSupportedAppList2.setOnClickListener(this);

        volumeLayout = findViewById(R.id.volume_layout);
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
     * Both volume bars consult this before accepting a touch: it returns the engine state from
     * RecordManager and, when that is false, shows a toast so the user learns why the drag was
     * ignored.
     */
    @Override
    public boolean isTouchEnabled() {
        boolean enabled = RecordManager.getInstance().isEngineActive();
        if (!enabled) {
            ToastUtils.show(this, R.string.not_modify_when_recording);
        }
        return enabled;
    }

    /**
     * Called by either bar as it moves; which bar calls decides the stored volume that changes,
     * and any other VolumeProgress is ignored.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onProgressChanged(VolumeProgress progress, int value) {
        // The progress bars cover half of the stored volume range
        if (microphoneVolumeProgress == progress) {
            // Example: bar position 37 stores 74 and the label then reads 74%; passing false keeps
            // updateVolumeViews from resetting the bar under the user's finger.
            AppSettings.getInstance().setMicrophoneVolume(2 * value);
            updateVolumeViews(false);
        } else if (internalAudioVolumeProgress == progress) {
            AppSettings.getInstance().setInternalAudioVolume(2 * value);
            updateVolumeViews(false);
        }
    }

    @Override
    protected void setupViews(View view, Bundle bundle) {
        // The toolbar is set up first, then views are bound before initUI, which needs them.
        CustomToolbarLayout toolBar = findViewById(R.id.custom_tool_bar);
        toolBar.setupToolbar(this, getResources().getString(R.string.audio_settings));
        toolBar.setBackIcon(R.drawable.vector_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolBar.getToolbar().setTitleTextColor(Color.BLACK);
        initView();
        initUI();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_settings;
    }

    /**
     * Redraws the screen from the stored source: one row is styled selected and the shown volume
     * rows follow it, so source 2 shows only the internal audio slider. A code outside 0 to 3
     * changes no row style and leaves volume visibility as it was.
     */
    public void initUI() {
        switch (AppSettings.getInstance().getAudioSource()) {
            case 0:
                updateMuteStyle(true);
                updateMicrophoneStyle(false);
                updateInternalAudioStyle(false);
                updateInternalAndMicrophoneStyle(false);
                volumeLayout.setVisibility(View.GONE);
                break;
            case 1:
                updateMuteStyle(false);
                updateMicrophoneStyle(true);
                updateInternalAudioStyle(false);
                updateInternalAndMicrophoneStyle(false);
                volumeLayout.setVisibility(View.VISIBLE);
                microphoneVolumeLayout.setVisibility(View.VISIBLE);
                internalAudioVolumeLayout.setVisibility(View.GONE);
                updateVolumeViews(true);
                break;

            case 3:
                updateMuteStyle(false);
                updateMicrophoneStyle(false);
                updateInternalAudioStyle(false);
                updateInternalAndMicrophoneStyle(true);
                volumeLayout.setVisibility(View.VISIBLE);
                microphoneVolumeLayout.setVisibility(View.VISIBLE);
                internalAudioVolumeLayout.setVisibility(View.VISIBLE);
                updateVolumeViews(true);
                break;
            case 2:
                updateMuteStyle(false);
                updateMicrophoneStyle(false);
                updateInternalAudioStyle(true);
                updateInternalAndMicrophoneStyle(false);
                volumeLayout.setVisibility(View.VISIBLE);
                microphoneVolumeLayout.setVisibility(View.GONE);
                internalAudioVolumeLayout.setVisibility(View.VISIBLE);
                updateVolumeViews(true);
                break;
        }
        // These checks run after the switch: below API 29 both internal audio rows are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            internalAudioLayout.setVisibility(View.GONE);
            internalAndMicrophoneLayout.setVisibility(View.GONE);
        }
        // Below API 26 the volume section is hidden whatever the switch set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            volumeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the reset button and both labels from stored values; with setProgress false the
     * bars are left alone, for use during a drag. Reset is enabled only when a volume in use
     * differs from 100, and for source 0 or any other code its enabled state is left unchanged.
     */
    @SuppressLint("SetTextI18n")
    public void updateVolumeViews(boolean setProgress) {
        int microphoneVolume = AppSettings.getInstance().getMicrophoneVolume();
        int internalAudioVolume = AppSettings.getInstance().getInternalAudioVolume();
        switch (AppSettings.getInstance().getAudioSource()) {
            case 1:
                volumeReset.setEnabled(microphoneVolume != 100);
                break;
            case 2:
                volumeReset.setEnabled(internalAudioVolume != 100);
                break;
            case 3:
                volumeReset.setEnabled(microphoneVolume != 100 || internalAudioVolume != 100);
                break;
        }
        // The text color follows the enabled state set just above.
        volumeReset.setTextColor(getResources().getColor(volumeReset.isEnabled() ? R.color.theme_color : R.color.progress_normal));

        microphoneVolumeValue.setText(microphoneVolume + "%");
        if (setProgress) {
            // Integer division maps a stored volume to a bar position: 100 gives 50, and an odd
            // value such as 75 rounds down to 37.
            microphoneVolumeProgress.setProgress(microphoneVolume / 2);
        }
        internalAudioVolumeValue.setText(internalAudioVolume + "%");
        if (setProgress) {
            internalAudioVolumeProgress.setProgress(internalAudioVolume / 2);
        }
    }

    /**
     * Highlights or clears the combined row; its sub text, check mark and supported-app link show
     * only while selected.
     */
    public void updateInternalAndMicrophoneStyle(boolean selected) {
        internalAndMicrophoneLayout.setBackgroundResource(selected ? R.color.theme_color_alpha_10 : R.color.transparent);
        int textColor = getResources().getColor(selected ? R.color.theme_color : R.color.setting_text_color);
        internalAndMicrophoneIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        internalAndMicrophoneText.setTextColor(textColor);
        internalAndMicrophoneSubText.setVisibility(selected ? View.VISIBLE : View.GONE);
        internalAndMicrophoneSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
        checkSupportedAppList2.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Same styling for the internal audio row, with the first supported-app link.
     */
    public void updateInternalAudioStyle(boolean selected) {
        internalAudioLayout.setBackgroundResource(selected ? R.color.theme_color_alpha_10 : R.color.transparent);
        int textColor = getResources().getColor(selected ? R.color.theme_color : R.color.setting_text_color);
        internalAudioIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        internalAudioText.setTextColor(textColor);
        internalAudioSubText.setVisibility(selected ? View.VISIBLE : View.GONE);
        internalAudioSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
        checkSupportedAppList1.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Same styling for the microphone row, which has no supported-app link.
     */
    public void updateMicrophoneStyle(boolean selected) {
        microphoneLayout.setBackgroundResource(selected ? R.color.theme_color_alpha_10 : R.color.transparent);
        int textColor = getResources().getColor(selected ? R.color.theme_color : R.color.setting_text_color);
        microphoneIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        microphoneText.setTextColor(textColor);
        microphoneSubText.setVisibility(selected ? View.VISIBLE : View.GONE);
        microphoneSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Mute row styling; only the check mark toggles visibility because the row has no sub text.
     */
    public void updateMuteStyle(boolean selected) {
        muteLayout.setBackgroundResource(selected ? R.color.theme_color_alpha_10 : R.color.transparent);
        int textColor = getResources().getColor(selected ? R.color.theme_color : R.color.setting_text_color);
        muteIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        muteText.setTextColor(textColor);
        muteSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Source to apply once microphone permission is granted; starts at 0 and keeps the last source
     * that triggered a request.
     */
    private int pendingAudioSource = 0;

    /**
     * Every click, including reset and the supported-app links, is refused while the engine check
     * fails.
     */
    @Override
    public void onClick(View v) {
        if (!RecordManager.getInstance().isEngineActive()) {
            ToastUtils.show(this, R.string.not_modify_when_recording);
            return;
        }
        int id = v.getId();
        if (id == R.id.mute_layout) {
            AppSettings.getInstance().setAudioSource(0);
            initUI();
        } else if (id == R.id.microphone_layout) {
            // Without microphone permission the choice is stored in pendingAudioSource rather than
            // saved, and permission is requested.
            if (MicrophonePermission.hasPermission(this)) {
                AppSettings.getInstance().setAudioSource(1);
                initUI();
            } else {
                pendingAudioSource = 1;
                MicrophonePermission.requestPermission(this);
            }
        } else if (id == R.id.internal_audio_layout) {
            // Internal audio alone also goes through the microphone permission check here.
            if (MicrophonePermission.hasPermission(this)) {
                AppSettings.getInstance().setAudioSource(2);
                initUI();
            } else {
                pendingAudioSource = 2;
                MicrophonePermission.requestPermission(this);
            }
        } else if (id == R.id.internal_and_microphone_layout) {
            if (MicrophonePermission.hasPermission(this)) {
                AppSettings.getInstance().setAudioSource(3);
                initUI();
            } else {
                pendingAudioSource = 3;
                MicrophonePermission.requestPermission(this);
            }
        } else if (id == R.id.check_supported_app_list_1 || id == R.id.check_supported_app_list_2) {
            InternalAudioListActivity.start(this);
        } else if (id == R.id.volume_reset) {
            // Reset sets both volumes to 100 whatever the source, and passes true so the bars move
            // to 50.
            AppSettings.getInstance().setMicrophoneVolume(100);
            AppSettings.getInstance().setInternalAudioVolume(100);
            updateVolumeViews(true);
        }
    }

    /**
     * requestCode is not checked; permission is queried again. When it is granted, the stored
     * pending source is saved and the screen redrawn; otherwise a dialog keyed record_audio asks
     * for it again in the theme color.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (MicrophonePermission.hasPermission(this)) {
            AppSettings.getInstance().setAudioSource(pendingAudioSource);
            initUI();
        } else {
            PermissionRequestBuilder.of(this)
                    .setTitle(R.string.request_permission_desc_record_audio_1)
                    .setMessage(R.string.request_permission_desc_record_audio_2)
                    .build("record_audio").launchRequest(R.color.theme_color);
        }
    }
}
