/*
 * Adds up the bytes of a file or of a whole folder tree and formats the total in binary units.
 */
package com.prisario.ffmpegtrimlib.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File size text.
 */
public class Utils {

    /**
     * The size of the file, or of everything in the folder, as B, KB, MB or GB text.
     */
    public static String getAutoFileOrFilesSize(String path) {
        return formatSize(path == null ? 0 : sizeOf(new File(path)));
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, so the file's length is used; a missing path
        // counts as 0.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static String formatSize(long size) {
        // Two decimals in the default locale: 1536 bytes give "1.50KB", and anything under 1024
        // gives the raw count, such as "512B".
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
