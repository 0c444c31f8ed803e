/*
 * Checks whether the app is exempt from battery optimization and asks the user for that exemption.
 * Each request first tries a fixed external component through requestAutoStartPermission. Only
 * when that launch does not happen does it fall back to the system's ignore-battery-optimizations
 * dialog for this package. Launch errors are swallowed, so callers learn nothing beyond the
 * boolean of that first step.
 */
package com.android.recorder.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.android.recorder.activity.BaseActivity;

public class BatteryOptimizationHelper {

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Below Android 6.0 (M), or without a PowerManager, the app is reported as not exempt.
        if (powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        } else {
            return false;
        }
    }

    /**
     * Returns true only when startActivityForResult was reached on a Fragment that has a context
     * or on a BaseActivity. Any other object, including a plain Context, gives false, as does any
     * exception, such as the target component not being installed.
     */
    public static boolean requestAutoStartPermission(Object activityOrFragment, int requestCode) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.powerkeeper",
                        "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                if (activityOrFragment instanceof Fragment) {
                    Fragment fragment = (Fragment) activityOrFragment;
                    if (fragment.getContext() == null) {
                        return false;
                    }
                    intent.putExtra("package_name", fragment.getContext().getPackageName());
                    fragment.startActivityForResult(intent, requestCode);
                    return true;
                }

                if (activityOrFragment instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) activityOrFragment;
                    intent.putExtra("package_name", activity.getPackageName());
                    activity.startActivityForResult(intent, requestCode);
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
    public static void requestBatteryOptimizationExemption(Context context) {
        // Fixed request code 0, so any result arrives under that code.
        startBatteryOptimizationRequest(context, 0);
    }

    public static void startBatteryOptimizationRequest(Context context, int requestCode) {

        // A true result means the external screen opened, so the system dialog is not shown as
        // well.
        if (BatteryOptimizationHelper.requestAutoStartPermission(context, requestCode)) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));

                // Only a BaseActivity gets a result callback under requestCode; any other context
                // just starts the dialog.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            }
        } catch (Exception ignored) {
        }
    }
    public static void startBatteryOptimizationRequestFromFragment(Fragment fragment, int requestCode) {

        if (BatteryOptimizationHelper.requestAutoStartPermission(fragment, requestCode)) {
            return;
        }
        try {
            // A detached fragment has no context to name the package, so nothing is launched.
            if (fragment.getContext() == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + fragment.getContext().getPackageName()));
                fragment.startActivityForResult(intent, requestCode);
            }
        } catch (Exception ignored) {
        }
    }


}
