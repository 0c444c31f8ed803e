/*
 * Reads screen size, orientation, tablet class and status bar height from the context's resources.
 * getRealMetrics asks the window manager for the whole physical display instead. The plain width
 * and height come from the resource DisplayMetrics and so follow the current orientation, and the
 * real flag lets callers choose between the app area and the full display.
 */
package com.lb.library;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Width of the area the app can use in the current orientation (without the system bars).
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * With real true, the full display width including the system bars.
     */
    public static int getScreenWidth(Context context, boolean real) {
        return real ? getRealMetrics(context).widthPixels : getScreenWidth(context);
    }

    public static int getScreenHeight(Context context, boolean real) {
        return real ? getRealMetrics(context).heightPixels : getScreenHeight(context);
    }

    public static int getScreenWidthByRatio(Context context, float ratio) {
        // The product is truncated: a ratio of 0.33 on 1080 is 356.4, giving 356.
        return (int) (getScreenWidth(context) * ratio);
    }

    /**
     * The longer side of the screen, that is the width in landscape.
     */
    public static int getLandscapeWidth(Context context) {
        // Both sides swap when the device rotates, so max and min give the same answer either way:
        // 1080x2340 gives 2340 here and 1080 below.
        return Math.max(getScreenWidth(context), getScreenHeight(context));
    }

    /**
     * The shorter side of the screen, that is the width in portrait.
     */
    public static int getPortraitWidth(Context context) {
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when the smallest screen side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not depend on orientation, so the answer stays the same when
        // the device rotates.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The system status bar height, or 24dp when the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is unknown; the fallback of 24dp is 72px at
        // density 3.
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return DimenUtils.dp2px(context, 24);
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A fresh DisplayMetrics is filled on each call, so callers can keep the result.
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
