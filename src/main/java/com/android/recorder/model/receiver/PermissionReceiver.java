/*
 * Handles three quick-toggle broadcasts whose action strings depend on the launch mode: show the
 * floating record window, turn the camera preview on or off, and turn the brush shortcut on or
 * off. Camera and brush states are kept in AppSettings, and each change posts a FlagHolder on
 * EventBus. When RecordManager reports recording unsupported, no action is handled and overlay
 * permission is requested instead.
 */
package com.android.recorder.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.recorder.activity.PermissionCameraActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.settings.ActivityLauncher2;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.SystemUtils;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.AppContext;

import prisario.util.permission.CameraPermission;
import prisario.util.permission.OverlayPermission;
import org.greenrobot.eventbus.EventBus;

public class PermissionReceiver extends BroadcastReceiver {
    /**
     * Action strings are fixed once, when the class loads, from ActivityLauncher2.getLaunchMode().
     * Modes 0, 1 and 2 add an "as", "tab" or "theme" segment, and any other mode adds none.
     * Example: mode 1 gives a toolsAction ending in "ijs.tab.TOOLS".
     */
    public static String toolsAction;
    public static final String brushAction;
    public static String cameraAction;

    static {
        String brush;
        switch (ActivityLauncher2.getLaunchMode()) {
            case 0:
                toolsAction = "android.intent.action.ijs.as.TOOLS";
                cameraAction = "android.intent.action.ijs.as.CAMERA";
                brush = "android.intent.action.ijs.as.BRUSH";
                break;

            case 1:
                toolsAction = "android.intent.action.ijs.tab.TOOLS";
                cameraAction = "android.intent.action.ijs.tab.CAMERA";
                brush = "android.intent.action.ijs.tab.BRUSH";
                break;

            case 2:
                toolsAction = "android.intent.action.ijs.theme.TOOLS";
                cameraAction = "android.intent.action.ijs.theme.CAMERA";
                brush = "android.intent.action.ijs.theme.BRUSH";
                break;

            default:
                toolsAction = "android.intent.action.ijs.TOOLS";
                cameraAction = "android.intent.action.ijs.CAMERA";
                brush = "android.intent.action.ijs.BRUSH";
                break;
        }
        // The final brushAction is assigned exactly once, after the switch, from the local filled
        // in by whichever case ran.
        brushAction = brush;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Collapsed on every broadcast before any check, even when nothing else happens.
        SystemUtils.collapseStatusBar(context);
        if (RecordManager.getInstance().isRecordSupportedIn(context)) {
            final String action = intent.getAction();
            // TextUtils.equals treats a null action as matching none of the three strings, so such
            // a broadcast only collapses the status bar.
            if (TextUtils.equals(action, toolsAction)) {
                FloatWindowController.getInstance().showRecordWindow();
            } else if (TextUtils.equals(action, cameraAction)) {
                if (CameraPermission.hasPermission(context)) {
                    // The stored flag is flipped and saved first, then the preview is shown or
                    // removed to match it.
                    boolean show = !AppSettings.getInstance().isCameraShow();
                    AppSettings.getInstance().setCameraShow(show);
                    if (show) {
                        FloatWindowController.getInstance().showCameraPreview();
                    } else {
                        FloatWindowController.getInstance().removeCameraPreview(true);
                    }
                    EventBus.getDefault().post(new FlagHolder());
                } else {
                    // Without camera permission the flag is left as it is. The request goes
                    // through the foreground activity if there is one; otherwise
                    // PermissionCameraActivity is started.
                    if (AppContext.getInstance().getTopActivity() != null) {
                        CameraPermission.requestPermission(AppContext.getInstance().getTopActivity());
                    } else {
                        PermissionCameraActivity.start(context);
                    }
                }
            } else if (TextUtils.equals(action, brushAction)) {
                boolean enabled = !AppSettings.getInstance().isBrushEnabled();
                AppSettings.getInstance().setBrushEnabled(enabled);
                // The menu button is removed in both cases, and turning the brush on also removes
                // the record window.
                FloatWindowController.getInstance().removeMenuButton(false);
                if (enabled) {
                    FloatWindowController.getInstance().showShortcut();
                    FloatWindowController.getInstance().removeRecordWindow(true);
                } else {
                    FloatWindowController.getInstance().removeShortcut();
                }
                EventBus.getDefault().post(new FlagHolder());
            }
        } else {
            // With no foreground activity, nothing is requested.
            if (AppContext.getInstance().getTopActivity() != null) {
                OverlayPermission.requestOverlay(AppContext.getInstance().getTopActivity());
            }
        }
    }
}
