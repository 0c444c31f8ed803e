/*
 * Resolves the folders where recordings and screenshots are stored, from StorageManager2's current
 * storage root and the Android version.
 */
package com.android.recorder.settings;

import android.os.Build;
import android.os.Environment;

import app.storage.ScopedFile;
import app.storage.SdCardPrefs;
import app.storage.StorageManager2;

public class StoragePaths {

    public static String getRecordingDirectory() {
        // From Android 11 (R) recordings go to <root>/Music/ScreenRecorder on the internal or
        // external root, whichever is selected, and nothing is created; older versions use the
        // RecordeVideo folder, which getStorageDirectory creates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return (StorageManager2.getInstance().isInternal()
                    ? StorageManager2.getInstance().getInternalRoot()
                    : StorageManager2.getInstance().getExternalRoot()) + "/"
                    + Environment.DIRECTORY_MUSIC
                    + "/" + "ScreenRecorder";
        } else {
            return getRecordVideoDirectory();
        }
    }

    // Below Android 11 the folder is created, retrying once after refreshing the SD card access.
    public static String getStorageDirectory(String name) {
        String path = StorageManager2.getInstance().getStoragePath() + "/" + name;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return path;
        }

        ScopedFile scopedFile = new ScopedFile(path);
        if (!scopedFile.exists() && !scopedFile.mkdirs()) {
            // Refreshing access with the saved SD card URI may change the storage path, so it is
            // read again; if the second attempt also fails, the bare storage root is returned
            // instead of a subfolder.
            StorageManager2.getInstance().checkPermission(SdCardPrefs.getInstance().getSdUri());
            String newPath = StorageManager2.getInstance().getStoragePath()
                    + "/" + name;
            ScopedFile newScopedFile = new ScopedFile(newPath);
            if (!newScopedFile.exists() && !newScopedFile.mkdirs()) {
                return StorageManager2.getInstance().getStoragePath();
            }
            return newPath;
        }
        return path;
    }

    public static String getRecordVideoDirectory() {
        return getStorageDirectory("RecordeVideo");
    }

    public static String getScreenshotDirectory() {
        return getStorageDirectory("Screenshot");
    }

}
