/*
 * Transparent helper that asks for microphone permission for one of two callers, named by the
 * "RequestType" extra. start first removes the audio-settings float window and passes along the
 * audio source index the user picked. After the permission outcome, applyPermissionResult stores
 * that index if granted, or 0 if not, then either starts capture ("Record") or reshows the audio
 * settings window ("AudioSetting"). Every finish posts a FlagHolder event.
 */
package com.android.recorder.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.recorder.event.FlagHolder;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.AppContext;

import org.greenrobot.eventbus.EventBus;

import prisario.util.permission.MicrophonePermission;
import prisario.util.permission.PermissionRequestBuilder;

import tool.video.screen.recorder.R;

public class PermissionRecordeAudioActivity extends BaseActivity {
    private String requestType;
    private int selectedIndex;

    public static void start(Context context, String requestType, int selectedIndex) {
        // Removed before launching; on the "AudioSetting" path, applyPermissionResult shows it
        // again.
        FloatWindowController.getInstance().removeAudioSettings();
        Intent intent = new Intent(context, PermissionRecordeAudioActivity.class);
        intent.putExtra("RequestType", requestType);
        intent.putExtra("SelectedIndex", selectedIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * On denial the audio source falls back to 0; for example, a selectedIndex of 2 is stored only
     * if granted. A type other than the two cases only finishes.
     */
    private void applyPermissionResult(boolean granted) {
        String rt = requestType;
        switch (rt) {
            case "Record":
                AppSettings.getInstance().setAudioSource(granted ? selectedIndex : 0);
                // Capture is started from whatever activity is on top, since this screen finishes
                // right after.
                ScreenRecordActivity.startCapture(AppContext.getInstance().getTopActivity(), 0, false, false);
                break;
            case "AudioSetting":
                AppSettings.getInstance().setAudioSource(granted ? selectedIndex : 0);
                FloatWindowController.getInstance().showAudioSettings();
                break;
        }
        finish();
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        requestType = getIntent().getStringExtra("RequestType");
        selectedIndex = getIntent().getIntExtra("SelectedIndex", 0);
        MicrophonePermission.requestPermission(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_record_activity;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        makeBarsTransparent();
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        EventBus.getDefault().post(new FlagHolder());
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The current microphone grant, not resultCode, decides the outcome here.
        if (requestCode == 8001) {
            applyPermissionResult(MicrophonePermission.hasPermission(this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denied with "Record" falls through and applies false, so the source becomes 0 and
        // capture still starts. Denied with "AudioSetting" shows a dialog and returns, so only its
        // negative button applies the result. Any other type returns and leaves the screen open.
        boolean granted = false;
        if (MicrophonePermission.hasPermission(this)) {
            granted = true;
        } else {
            switch (requestType) {
                case "Record":
                    break;
                case "AudioSetting":
                    PermissionRequestBuilder.of(this).setTitle(R.string.request_permission_desc_record_audio_1)
                            .setMessage(R.string.request_permission_desc_record_audio_2)
                            .setNegativeListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Applies the denial, which stores source 0, reshows audio
                                    // settings and finishes.
                                    applyPermissionResult(false);
                                }
                            }).build("record_audio").launchRequest(R.color.theme_color);
                    return;
                default:
                    return;
            }
        }
        applyPermissionResult(granted);
    }
}
