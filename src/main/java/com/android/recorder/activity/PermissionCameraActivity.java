/*
 * Transparent helper that asks for camera permission and, once granted, toggles the floating
 * camera preview. setupViews makes the request as soon as the screen opens. A grant, either in the
 * system result or on return from app settings with code 7001, finishes the screen and flips the
 * stored preview setting. A denial shows a dialog that asks again or opens settings, and
 * dismissing that dialog closes the screen.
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

import org.greenrobot.eventbus.EventBus;

import prisario.util.permission.CameraPermission;
import prisario.util.permission.PermissionRequest;
import prisario.util.permission.PermissionRequestBuilder;

import tool.video.screen.recorder.R;

public class PermissionCameraActivity extends BaseActivity {
    /**
     * Flips the stored flag and acts on the new value: true shows the preview window, false
     * removes it. A FlagHolder event is then posted so listeners refresh.
     */
    private void toggleCameraPreview() {
        boolean show = !AppSettings.getInstance().isCameraShow();
        AppSettings.getInstance().setCameraShow(show);
        if (show) {
            FloatWindowController.getInstance().showCameraPreview();
        } else {
            FloatWindowController.getInstance().removeCameraPreview(true);
        }
        EventBus.getDefault().post(new FlagHolder());
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PermissionCameraActivity.class);
        // NEW_TASK lets callers that hold no activity context start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        CameraPermission.requestPermission(this);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // finish() only schedules closing, so toggleCameraPreview still runs on this instance afterwards.
        finish();
        // 7001 is the code passed to openAppSettings below; permission is checked again because
        // the settings page returns no result of its own.
        if (requestCode == 7001) {
            if (CameraPermission.hasPermission(this)) {
                toggleCameraPreview();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (CameraPermission.hasPermission(this)) {
            finish();
            toggleCameraPreview();
        } else {
            PermissionRequestBuilder.of(this).setTitle(R.string.request_permission_desc_camera_1)
                    .setMessage(R.string.request_permission_desc_camera_2)
                    .setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When isRationaleNeeded reports true, the system prompt is requested
                            // again; otherwise app settings open under code 7001.
                            if (PermissionRequest.isRationaleNeeded(PermissionCameraActivity.this, CameraPermission.CAMERA_PERMISSIONS[0])) {
                                CameraPermission.requestPermission(PermissionCameraActivity.this);
                            } else {
                                PermissionRequest.openAppSettings(PermissionCameraActivity.this, 7001);
                            }
                        }
                    }).setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            }).build("storage").launchRequest(R.color.theme_color);
        }
    }
}
