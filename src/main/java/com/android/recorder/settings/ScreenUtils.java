/*
 * Computes pixel sizes for laying out video or images on the current screen. getScreenSize reads
 * the real display size, including system bars, and the fitting methods scale a given aspect ratio
 * into that box. Screen width and height are read again on every call rather than cached.
 */
package com.android.recorder.settings;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;


import java.lang.reflect.Method;

public class ScreenUtils {

    /**
     * 获取屏幕显示尺寸，包含虚拟按钮
     */
    public static int[] getScreenSize(final Activity activity) {
        // Stays {0,0} if getRealMetrics is not found or throws, which triggers the fallback below.
        int[] size = new int[2];
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            size[0] = dm.widthPixels;
            size[1] = dm.heightPixels;
        } catch (Exception e) {

        }
        // Falls back to com.lb.library.ScreenUtils when reflection fails or reports a zero size.
        if (size[0] <= 0) {
            size[0] = com.lb.library.ScreenUtils.getScreenWidth(activity);
        }
        if (size[1] <= 0) {
            size[1] = com.lb.library.ScreenUtils.getScreenHeight(activity);
        }
        return size;
    }



    public static float[] getFittedSize(final Activity activity, float imageRatio, float screenRatio) {
        float screenWidth = getScreenSize(activity)[0];
        float screenHeight = getScreenSize(activity)[1];
        float width, height;
        // Wide ratios fill the width, narrow ones fill the height. On a 1080x2340 screen (ratio
        // about 0.46) a 16:9 ratio gives 1080x607.5, and a ratio of 0.3 gives 702x2340.
        if (imageRatio >= screenWidth / screenHeight) {
            width = screenWidth;
            height = width / imageRatio;
        } else {
            height = screenHeight;
            width = height * imageRatio;
        }

        float[] size = new float[2];
        size[0] = width;
        size[1] = height;

        return size;
    }


    public static float[] getFittedImageSize(final Activity activity, int imageWidth, int imageHeight) {
        float[] size;
        float screenWidth = getScreenSize(activity)[0];
        float screenHeight = getScreenSize(activity)[1];
        // Images that fit both dimensions keep their native size and are never enlarged; 720x1280
        // on a 1080x2340 screen stays 720x1280.
        if (screenWidth >= imageWidth && screenHeight >= imageHeight) {
            size = new float[]{imageWidth, imageHeight};
        } else {
            // imageHeight must be non-zero here; VideoPlayUtils only calls this with both sides
            // non-zero.
            float imageRatio = ((float) imageWidth) / (float) imageHeight;
            float screenRatio = screenWidth / screenHeight;
            size = getFittedSize(activity, imageRatio, screenRatio);
        }
        return size;
    }


    public static float[] getSize16x9(final Activity activity, float videoRatio) {
        // Fits a fixed 16:9 box to the screen, e.g. 1080x607.5 on a 1080x2340 portrait screen.
        return getFittedSize(activity, 1.7777778F, videoRatio);
    }

    public static float[] getSize2x1(final Activity activity, float videoRatio) {
        // Fixed 2:1 box; on 1080x2340 that is 1080x540.
        return getFittedSize(activity, 2f, videoRatio);
    }

    public static float[] getSize4x3(final Activity activity, float videoRatio) {
        // Fixed 4:3 box; on 1080x2340 that is 1080x810.
        return getFittedSize(activity, 1.3333334F, videoRatio);
    }

    public static float[] getSizeByRatio(final Activity activity, float videoRatio) {
        // Fits the video's own ratio into the screen.
        return getFittedSize(activity, videoRatio, videoRatio);
    }

    public static float[] getScreenSizeFloat(final Activity activity) {
        float[] size = new float[2];
        size[0] = getScreenSize(activity)[0];
        size[1] = getScreenSize(activity)[1];
        return size;
    }


    public static float[] getOrientationSize(final Activity activity, float videoRatio) {
        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Width comes from the library's landscape or portrait width and height is width /
        // videoRatio, with no clamp to the screen height; 1080 wide at 16:9 gives 607.5.
        float width = isLandscape ? com.lb.library.ScreenUtils.getLandscapeWidth(activity) : com.lb.library.ScreenUtils.getPortraitWidth(activity);
        return new float[]{width, width / videoRatio};
    }


    public static float[] getSizeByHeight(final Activity activity, float videoRatio) {
        float height = getScreenSize(activity)[1];
        // Fills the full screen height, so width can exceed the screen: 16:9 on a height of 2340
        // gives 4160 wide.
        float width = videoRatio * height;
        return new float[]{width, height};
    }

}
