/*
 * Colours the status and navigation bars of an activity's window and sets their icon shade through
 * WindowInsetsControllerCompat. Each call acts on the window straight away.
 */
package com.lb.library;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * System bar colours. A light bar here is one with dark icons.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Lets the window draw the system bar backgrounds, so the colours set here take effect.
     */
    public static void initStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status bar does not show the colour that is set, so that flag is cleared
        // before bar backgrounds are enabled.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void setStatusBarColor(Activity activity, boolean light, int color) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        // A new insets controller over the decor view is made on each call; nothing is cached.
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }

    /**
     * Note the argument order: colour first, then light.
     */
    public static void setNavigationBarColor(Activity activity, int color, boolean light) {
        Window window = activity.getWindow();
        window.setNavigationBarColor(color);
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightNavigationBars(light);
    }

    public static void setBarColors(Activity activity, int statusColor, int navigationColor) {
        Window window = activity.getWindow();
        window.setStatusBarColor(statusColor);
        // Only the colours change here; the icon shade stays as the last light setting left it.
        window.setNavigationBarColor(navigationColor);
    }
}
