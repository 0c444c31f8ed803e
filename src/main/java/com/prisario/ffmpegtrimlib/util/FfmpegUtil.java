/*
 * Helpers for the trim screens: recursive deletion, bitmap scaling that keeps the aspect ratio,
 * and fitting a video's width and height into the display size.
 */
package com.prisario.ffmpegtrimlib.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * File and size helpers for the trim screens.
 */
public class FfmpegUtil {

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void delete(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    /**
     * Children are deleted first because a folder can only be deleted once it is empty. For a
     * plain file listFiles gives null, so the file is deleted directly; failed deletions are
     * ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The bitmap scaled to fit inside width x height, keeping its aspect ratio; null stays null.
     */
    public static Bitmap aspectScaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return bitmap;
        }
        // One scale for both sides keeps the ratio: 400x300 into 200x200 gives min(0.5, 0.667) =
        // 0.5, so 200x150. Bitmaps smaller than the box are scaled up.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * The display's width and height in pixels.
     */
    public static int[] getDisplayXY(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The largest width x height of the video's aspect ratio that fits in xy.
     */
    public static int[] resetVideoXY(int[] xy, int width, int height) {
        // Compares aspect ratios, so width, height and both entries of xy must be positive. A
        // wider video fills xy's width: xy 1080x1920 and video 1920x1080 give 1080x607 after
        // integer division.
        if (width / (float) height > xy[0] / (float) xy[1]) {
            return new int[]{xy[0], xy[0] * height / width};
        }
        return new int[]{xy[1] * width / height, xy[1]};
    }
}
