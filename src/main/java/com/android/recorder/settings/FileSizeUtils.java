/*
 * Turns byte counts into short strings in B, KB, MB or GB, using 1024-based units and two
 * decimals.
 */
package com.android.recorder.settings;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtils {


    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long fileSize) {
        // The #.00 pattern always prints two decimals: 1536 becomes 1.50KB and 512 becomes
        // 512.00B; only exactly zero gets the plain 0B.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize == 0) {
            fileSizeString = "0B";
        } else if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
        }
        return fileSizeString;
    }




    /**
     * 格式化文件大小
     */
    public static String formatFileSizeByPath(String path) {
        File f = new File(path);
        // File.length returns 0 for a missing file, which formats as 0B.
        return formatFileSize(f.length());
    }


}
