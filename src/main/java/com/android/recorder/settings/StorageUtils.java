/*
 * Reports storage sizes: it formats byte counts and builds one StorageInfo per mounted volume. For
 * each volume, setStartTime receives the total bytes, setPauseTime the free bytes and setTotalTime
 * the used bytes. The internal data partition is reported only when the volume list is empty.
 */
package com.android.recorder.settings;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StorageUtils {
    /**
     * Uses binary units with a float comparison. Values of 50 or more drop the decimal, e.g.
     * 52428800 gives "50 MB" and 1572864 gives "1.5 MB". Exactly 1024 bytes stays in the byte
     * branch because that branch test is strict.
     */
    public static String formatSize(long size) {
        if (((float) size) >= 1.0737418E9f) {
            return String.format(Locale.CHINA, "%.1f GB", Float.valueOf(((float) size) / 1.0737418E9f));
        } else if (((float) size) >= 1048576.0f) {
            float megabytes = ((float) size) / 1048576.0f;
            return String.format(Locale.CHINA, megabytes >= 50.0f ? "%.0f MB" : "%.1f MB", Float.valueOf(megabytes));
        } else if (((float) size) > 1024.0f) {
            float kilobytes = ((float) size) / 1024.0f;
            return String.format(Locale.CHINA, kilobytes >= 50.0f ? "%.0f KB" : "%.1f KB", Float.valueOf(kilobytes));
        } else {
            return String.format(Locale.CHINA, "%d B", Long.valueOf(size));
        }
    }

    public static List<StorageInfo> getStorageInfos(Context context) {
        List<String> storagePaths = getStoragePaths(context);
        List<StorageInfo> infos = new ArrayList<>();
        // getStoragePaths always returns at least the primary external path, so in practice this
        // branch is not taken.
        if (storagePaths.isEmpty()) {
            infos.add(getInternalStorageInfo());
        } else {
            for (String path : storagePaths) {
                // A path that StatFs cannot read is skipped, so the result may hold fewer entries
                // than there are paths.
                try {
                    StatFs statFs = new StatFs(path);
                    StorageInfo storageInfo = new StorageInfo();
                    long blockCountLong = statFs.getBlockCountLong();
                    long blockSizeLong = statFs.getBlockSizeLong();
                    long availableBlocksLong = statFs.getAvailableBlocksLong();
                    storageInfo.setStartTime(blockCountLong * blockSizeLong);
                    storageInfo.setPauseTime(availableBlocksLong * blockSizeLong);
                    storageInfo.setTotalTime(storageInfo.getStartTime() - storageInfo.getPauseTime());
                    infos.add(storageInfo);
                } catch (Exception e) {
                }
            }
        }
        return infos;
    }

    public static List<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // StorageManager is queried through reflection. Any failure is caught and leaves the
            // list empty, so only the fallback below applies.
            String[] volumePaths = (String[]) storageManager.getClass().getMethod("getVolumePaths", new Class[0]).invoke(storageManager, new Object[0]);
            if (volumePaths != null) {
                Method method = storageManager.getClass().getMethod("getVolumeState", String.class);
                for (String volumePath : volumePaths) {
                    if ("mounted".equals((String) method.invoke(storageManager, volumePath))) {
                        paths.add(volumePath);
                    }
                }
            }
        } catch (Exception e) {
        }
        // The primary external storage ends up first with one entry: remove drops its first
        // occurrence before it is inserted at index 0.
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (paths.isEmpty()) {
            paths.add(absolutePath);
        } else {
            paths.remove(absolutePath);
            paths.add(0, absolutePath);
        }
        return paths;
    }

    public static StorageInfo getInternalStorageInfo() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSizeLong = statFs.getBlockSizeLong();
        long blockCountLong = statFs.getBlockCountLong();
        long availableBlocksLong = statFs.getAvailableBlocksLong();
        StorageInfo storageInfo = new StorageInfo();
        storageInfo.setStartTime(blockSizeLong * blockCountLong);
        storageInfo.setPauseTime(blockSizeLong * availableBlocksLong);
        storageInfo.setTotalTime(storageInfo.getStartTime() - storageInfo.getPauseTime());
        return storageInfo;
    }
}
