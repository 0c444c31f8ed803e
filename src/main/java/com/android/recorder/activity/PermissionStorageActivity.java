/*
 * Transparent helper that asks for storage permission and then runs the operation named by the
 * "Operation" extra. A grant, either in the system result or on return from app settings with code
 * 3001, finishes the screen and starts ScreenRecordActivity with the matching type. A denial shows
 * a dialog whose positive button asks again or opens settings. The askingAgain flag keeps that
 * button's dismissal from closing the screen.
 */
package com.android.recorder.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import prisario.util.permission.PermissionRequest;
import prisario.util.permission.PermissionRequestBuilder;
import prisario.util.permission.StoragePermission;

import tool.video.screen.recorder.R;

public class PermissionStorageActivity extends BaseActivity {
    private String operation;
    /**
     * Set by the dialog's positive button and read and cleared by its dismiss listener.
     */
    private boolean askingAgain;

    /**
     * Maps "ScreenRecord" to type 0 and "Screenshot" to type 1; any other value does nothing.
     */
    private void doOperation() {
        int type;
        switch (operation) {
            case "ScreenRecord":
                type = 0;
                break;
            case "Screenshot":
                type = 1;
                break;
            default:
                return;
        }
        ScreenRecordActivity.startByType(this, type);
    }

    public static void start(Context context, String operation) {
        Intent intent = new Intent(context, PermissionStorageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Operation", operation);
        context.startActivity(intent);
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        operation = getIntent().getStringExtra("Operation");
        StoragePermission.requestPermission(this);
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
        // finish only schedules closing, so doOperation below still runs on this instance.
        finish();
        // 3001 matches the openAppSettings call below; the permission is checked again on return.
        if (requestCode == 3001) {
            if (StoragePermission.hasPermission(this))
                doOperation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (StoragePermission.hasPermission(this)) {
            finish();
            doOperation();
        } else {
            PermissionRequestBuilder.of(this).setTitle(R.string.storage_permission_tip)
                    .setMessage(R.string.main_guide_tip)
                    .setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before asking again so that the dismissal which follows does not
                            // finish the screen.
                            askingAgain = true;
                            if (PermissionRequest.isRationaleNeeded(PermissionStorageActivity.this, StoragePermission.STORAGE_PERMISSIONS[0])) {
                                StoragePermission.requestPermission(PermissionStorageActivity.this);
                            } else {
                                PermissionRequest.openAppSettings(PermissionStorageActivity.this, 3001);
                            }
                        }
                    }).setDismissListener(new DialogInterface.OnDismissListener() {
                // Dismissing the dialog closes this screen too, unless the positive button asked again.
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!askingAgain)
                        finish();
                    // Reset so that a later dismissal, without the positive button, closes the
                    // screen.
                    askingAgain = false;
                }
            }).build("storage").launchRequest(R.color.theme_color);
        }
    }
}
