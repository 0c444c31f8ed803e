/*
 * Resolves named folders in the app's cache directory, creating them on demand, and holds the root
 * prefix for bundled asset paths.
 */
package com.prisario.photoeditor.utils;

import com.lb.library.AppContext;

import java.io.File;

/**
 * Folders under the app's cache directory for the editors' temporary files.
 */
public final class CacheDirs {

    private CacheDirs() {
    }

    /**
     * Root that the paths of bundled resources (collage template and freestyle layout thumbnails,
     * written like "/collage/thumb/grid_2_1.png") are read under: the app's assets.
     */
    public static final String ROOT = "file:///android_asset";

    /** The path of the named folder in the cache directory, created if missing. */
    public static String getDirPath(String name) {
        File dir = new File(AppContext.getInstance().getContext().getCacheDir(), name);
        // The result of mkdirs is not checked, so the path is returned even when the folder could
        // not be created.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
