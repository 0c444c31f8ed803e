/*
 * Caches the display's real pixel size as short and long sides, so both values are independent of
 * rotation, together with its density. All three read 0 until initScreenSize runs.
 */
package com.android.recorder.settings;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import com.lb.library.LogUtil;

public class ScreenSize {
    private static int shortSide;
    private static int longSide;
    private static int densityDpi;

    public static int getDensityDpi() {
        return densityDpi;
    }

    public static int getLongSide() {
        return longSide;
    }

    public static int getShortSide() {
        return shortSide;
    }

    public static void initScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();

        // getRealSize includes the areas taken by system bars.
        display.getRealSize(point);
        shortSide = Math.min(point.x, point.y);
        longSide = Math.max(point.x, point.y);
        LogUtil.debug("DemoLog", "ScreenWidth = " + shortSide + " ScreenHeight = " + longSide);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        densityDpi = metrics.densityDpi;
    }
}
