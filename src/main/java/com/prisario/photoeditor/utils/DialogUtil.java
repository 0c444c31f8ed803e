package com.prisario.photoeditor.utils;

import android.os.Environment;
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
        com.bumptech.glide.Glide.get(com.lb.library.AppContext.getInstance().getContext()).clearDiskCache();
    }
}
