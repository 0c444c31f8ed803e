/*
 * Says whether a media path is left out of the pickers, from plain substring tests.
 */
package com.android.recorder.settings;

import android.text.TextUtils;

/**
 * Decides which scanned media paths are left out of the pickers: entries without a path, hidden
 * files and folders (a name starting with "."), and apps' private folders under Android/data,
 * where this app keeps its temporary trim and cache files.
 */
public class PathFilter {

    public static boolean isExcluded(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        // "/storage/emulated/0/.thumbnails/a.jpg" is excluded by "/.", and
        // "/storage/emulated/0/Android/data/x/f.mp4" by the second test; a dot inside a name, as
        // in "a.b/c.mp4", does not match.
        return path.contains("/.") || path.contains("/Android/data/");
    }
}
