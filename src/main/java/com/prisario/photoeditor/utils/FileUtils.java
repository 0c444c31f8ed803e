package com.prisario.photoeditor.utils;

/**
 * File helpers of the photo editor.
 */
public class FileUtils {

    /**
     * Place of a downloaded file under the download folder: its file name when saved, or a
     * folder named after it (without extension) to unzip it into.
     */
    public static String getCachePath(String url, boolean saved) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (saved) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + "/";
    }
}
