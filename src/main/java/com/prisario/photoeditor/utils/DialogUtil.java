/*
 * Gathers small static helpers for the editor screens: a free-space query, a blocking clear of
 * Glide's disk cache, and the sticker-limit alert.
 */
package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import app.res.StringIds;
import android.os.StatFs;

/**
 * Helpers the editor screens share.
 */
public class DialogUtil {
    private DialogUtil() {
    }

    /**
     * Free bytes on the shared storage that edits are saved to; 0 when it cannot be read.
     */
    public static long getAvailableStorage() {
        // StatFs throws IllegalArgumentException for a path it cannot read; that case is reported
        // as 0 bytes, and ImageSaver then refuses to save.
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Drops Glide's disk cache so thumbnails of files an editor rewrote are decoded anew; blocks,
     * so callers run it off the main thread.
     */
    public static void clearCache() {
        // Glide requires clearDiskCache to be called off the main thread.
        com.bumptech.glide.Glide.get(com.lb.library.AppContext.getInstance().getContext()).clearDiskCache();
    }

    /** Tells the user that no more stickers can be added: one picture holds at most 25. */
    public static void showStickerLimitDialog(Activity activity) {
        // The limit 25 is passed as a format argument of the message string; the dialog only has
        // an OK button and does nothing further.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(StringIds.sticker_limit, 25))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
