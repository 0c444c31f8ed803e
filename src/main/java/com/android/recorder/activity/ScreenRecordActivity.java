/*
 * Acts as a transparent host for the system prompts that recording and screenshots need.
 * startCapture checks storage, an optional microphone prompt and free space. It then either starts
 * the record service directly or launches this activity with a request type. setupViews dispatches
 * on that type to ask for screen capture, check the camera permission or show the no-space dialog.
 * onActivityResult and onRequestPermissionsResult take the answers, store the capture result in
 * RecordManager, start a countdown, recording or screenshot, and finish.
 */
package com.android.recorder.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.service.RecordService;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.DialogUtils;
import com.android.recorder.settings.FileUtils;
import com.android.recorder.settings.RecordErrorHandler;
import com.android.recorder.settings.ScreenshotManager;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.MainHandler;

import prisario.util.permission.CameraPermission;
import prisario.util.permission.MicrophonePermission;
import prisario.util.permission.PermissionRequestBuilder;
import prisario.util.permission.StoragePermission;
import org.greenrobot.eventbus.EventBus;

import tool.video.screen.recorder.R;

public class ScreenRecordActivity extends BaseActivity {

    /**
     * Read once in setupViews; it chooses between countdown and direct start and is passed to the
     * screenshot call.
     */
    private boolean systemRecordFlag;

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        makeBarsTransparent();

        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_record_activity;
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {

        systemRecordFlag = RecordManager.getInstance().isRecordSupportedIn(this);

        // Types set by startCapture: 0 asks for recording permission with request code 100, 1 asks
        // for screen capture with 101, 2 checks the camera permission, and 999 means too little
        // free storage.
        int type = getIntent().getIntExtra("key_request_type", 0);
        switch (type) {
            case 1:
                requestScreenCapture();
                break;
            case 2:
                checkOverlayPermission();
                break;
            case 0:
                RecordManager.getInstance().requestPermission(this, 100);
                break;
            case 999:
                DialogUtils.showNoSpaceDialog(this, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // A refused request finishes the activity, first showing
                // SystemRecordExplainActivity when that settings flag allows it.
                if (resultCode != RESULT_OK) {
                    if (AppSettings.getInstance().isCancelReorderShown()) {
                        SystemRecordExplainActivity.start(this);
                    }

                } else {
                    // The mic-muted flag stored together with the result is the state startCapture
                    // later checks to start the service without this activity.
                    RecordManager.getInstance().setMicMuted(true);
                    RecordManager.getInstance().setResult(resultCode, data);
                    int count = AppSettings.getInstance().getCountDown();
                    // Countdown starts only when the count is not -1 and system recording is
                    // supported. Otherwise recording starts directly after 300 ms.
                    if (count != -1 && systemRecordFlag) {
                        FloatWindowController.getInstance().startCountdown();
                    } else {
                        MainHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RecordErrorHandler.startRecordingOrRollBack();
                                finish();
                            }
                        }, 300);
                        // Returns so the delayed task finishes the activity after recording
                        // starts, rather than finishing it immediately below.
                        return;
                    }
                }
                finish();
                break;
            case 7001:
                // Reports the camera permission as it stands when this request returns.
                onRecordStarted(CameraPermission.hasPermission(this));
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    // As on the recording path, the flag and result are stored before the
                    // screenshot starts, and the activity finishes last.
                    MainHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RecordManager.getInstance().setMicMuted(true);
                            RecordManager.getInstance().setResult(resultCode, data);
                            ScreenshotManager.getInstance().startScreenshot(systemRecordFlag);
                            finish();
                        }
                    }, 300);
                } else {
                    if (AppSettings.getInstance().isCancelReorderShown()) {
                        SystemRecordExplainActivity.start(this);
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the camera is still denied, a dialog explains why; choosing its negative button
        // continues with the camera preview off.
        if (requestCode == 7000) {
            if (CameraPermission.hasPermission(this)) {
                onRecordStarted(true);
            } else {
                PermissionRequestBuilder.of(this)
                        .setTitle(R.string.request_permission_desc_camera_1)
                        .setMessage(R.string.request_permission_desc_camera_2)
                        .setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onRecordStarted(false);
                            }
                        })
                        .build("camera")
                        .launchRequest(R.color.theme_color);
            }

        }
    }

    /**
     * A granted camera starts at once with the preview on; otherwise the answer arrives through
     * onRequestPermissionsResult.
     */
    private void checkOverlayPermission() {
        if (CameraPermission.hasPermission(this)) {
            onRecordStarted(true);
        } else {
            CameraPermission.requestPermission(this);
        }
    }

    /**
     * Saves whether the camera preview is shown, applies it to the float window, and posts
     * FlagHolder for subscribers before finishing.
     */
    private void onRecordStarted(boolean isCameraShow) {
        AppSettings.getInstance().setCameraShow(isCameraShow);
        FloatWindowController.getInstance().setCameraPreviewEnabled(isCameraShow);
        EventBus.getDefault().post(new FlagHolder());
        finish();
    }

    public static void startByType(Context context, int type) {
        startByTypeWithAudio(context, type, false);
    }

    public static void startByTypeWithAudio(Context context, int type, boolean isRecordAudio) {
        startCapture(context, type, isRecordAudio, true);
    }

    /**
     * type 0 records and type 1 takes a screenshot; needCheck enables the microphone prompt for
     * recordings. Without storage permission the call hands off to PermissionStorageActivity and
     * stops.
     */
    public static void startCapture(final Context context, final int type, boolean isRecordAudio, boolean needCheck) {
        if (!StoragePermission.hasPermission(context)) {
            PermissionStorageActivity.start(context, type != 1 ? "ScreenRecord" : "Screenshot");
            return;
        }

        if (needCheck) {
            if (type == 0) {
                // Each prompt decrements this counter, so a value of 2 gives two prompts; after
                // that, recording goes on without asking.
                int audioRequestsLeft = AppSettings.getInstance().getRequestAudioPermissionCount();
                if (!MicrophonePermission.hasPermission(context) && audioRequestsLeft > 0) {
                    PermissionRecordeAudioActivity.start(context, "Record", 1);
                    AppSettings.getInstance().setRequestAudioPermissionCount(audioRequestsLeft - 1);
                    return;
                }
            }
        }

        int requestType = type;
        // More than 500 MB must be free, otherwise the no-space dialog is shown
        if (FileUtils.getAvailableMemory() / 1048576 > 500) {
            if (type == 0) {
                // A recording already running or counting down makes the call do nothing.
                if (!RecordManager.getInstance().isIdle() || FloatWindowController.getInstance().isCountdownRunning()) return;
                // On API 30 and above for this one device brand the direct start is skipped, so
                // the activity is always launched to ask again.
                if (!(Build.VERSION.SDK_INT >= 30 && "Redmi".equalsIgnoreCase(Build.BRAND))) {
                    // Once onActivityResult has stored a capture result with this flag, the
                    // service starts without the activity: after a countdown when one is set and
                    // recording is supported, else with a 300 ms delay if audio is recorded, 0
                    // otherwise.
                    if (RecordManager.getInstance().isMicMuted()) {
                        int count = AppSettings.getInstance().getCountDown();
                        if (count != -1 && RecordManager.getInstance().isRecordSupported()) {
                            FloatWindowController.getInstance().startCountdown();
                        } else {
                            RecordService.startRecordServiceDelayed("ScreenRecord", isRecordAudio ? 300 : 0);
                        }
                        return;
                    }
                }
            } else if (type == 1) {
                if (!(Build.VERSION.SDK_INT >= 30 && "Redmi".equalsIgnoreCase(Build.BRAND))) {
                    if (RecordManager.getInstance().isMicMuted()) {
                        RecordService.startRecordServiceDelayed("Screenshot", isRecordAudio ? 300 : 0);
                        return;
                    }
                }
            }
        } else {
            // requestType 999 makes the launched activity show the no-space dialog instead of any
            // request.
            requestType = 999;
        }

        Intent intent = new Intent(context, ScreenRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_request_type", requestType);
        context.startActivity(intent);
    }

    /**
     * Without a projection manager there is no capture intent to ask for, so the activity
     * finishes.
     */
    private void requestScreenCapture() {
        if (RecordManager.getInstance().getProjectionManager() != null)
            startActivityForResult(RecordManager.getInstance().getProjectionManager().createScreenCaptureIntent(),
                    101);
        else {
            finish();
        }
    }
}
