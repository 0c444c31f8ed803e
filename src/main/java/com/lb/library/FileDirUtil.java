/*
 * Resolves the app's storage directories and does plain file-system work. getRootPath takes the
 * app-specific external files directory, or internal storage when that is null, and getTempDir
 * nests under it. Both go through makeDir, which creates the directory and returns a path ending
 * in a slash, so callers can append a file name directly. The remaining methods take any path:
 * recursive delete, create with parents, name and extension splitting, and storage volume roots.
 */
package com.lb.library;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the app's own directories, and plain file helpers.
 */
public final class FileDirUtil {

    private FileDirUtil() {
    }

    /**
     * The app's root data directory (external files dir, or the internal one when shared storage
     * is unavailable), ending with "/". Created if needed. Needs AppContext to be set.
     */
    public static String getRootPath() {
        Context context = AppContext.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return makeDir(dir);
    }

    /**
     * The "temp" directory under the root path, ending with "/". Created if needed.
     */
    public static String getTempDir() {
        return makeDir(new File(getRootPath(), "temp"));
    }

    private static String makeDir(File dir) {
        // The same path is returned whether mkdirs created the directory, found it already there,
        // or failed.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        // listFiles gives null for a plain file or an unreadable directory, which ends the
        // recursion. Children are emptied first because File.delete cannot remove a non-empty
        // directory, so one undeletable child makes the whole call return false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Creates the file and its parent directories. With recreate, an existing file is deleted
     * first, so the result is empty. Returns whether the file exists afterwards.
     */
    public static boolean createFile(String path, boolean recreate) {
        File file = new File(path);
        if (file.exists()) {
            if (!recreate) {
                return true;
            }
            // If this delete fails, createNewFile below finds the file still there and returns
            // false.
            delete(file);
        }
        File parent = file.getParentFile();
        if (parent != null) {
            // Parents are made first because createNewFile throws IOException when a parent
            // directory is missing; that is reported here as false.
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file name of the path without its extension: "/a/b.mp4" gives "b".
     */
    public static String getFileNameWithoutExtension(String path) {
        // Only the name is split, not the whole path, so "/a.b/c" keeps "c", and a hidden name
        // such as ".nomedia" gives "".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The extension of the path's file name: "/a/b.mp4" gives ".mp4" with withDot, else "mp4".
     * Returns "" when the name has no extension.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = new File(path).getName();
        // lastIndexOf takes only the final part: "b.tar.gz" gives "gz" (or ".gz"), and ".nomedia"
        // gives "nomedia".
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(withDot ? dot : dot + 1);
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * The root paths of the mounted storage volumes, primary first, e.g. "/storage/emulated/0".
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            // Null for a volume that is not mounted. The dir is <root>/Android/data/<package>/files.
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // The path is cut at the first "/Android/"; a path without it is kept whole.
            int index = path.indexOf("/Android/");
            paths.add(index < 0 ? path : path.substring(0, index));
        }
        return paths;
    }
}
