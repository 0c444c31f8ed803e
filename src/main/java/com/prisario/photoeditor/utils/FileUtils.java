/*
 * Maps download URLs and resource groups to local file locations, and lists the files in a folder.
 * getResourcePaths builds its paths with DownloadManager's root and file-name rules, so they match
 * the files that download writes.
 */
package com.prisario.photoeditor.utils;

import java.io.File;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the photo editor.
 */
public class FileUtils {

    /**
     * Place of a downloaded file under the download folder: its file name when saved, or a
     * folder named after it (without extension) to unzip it into.
     */
    public static String getCachePath(String url, boolean saved) {
        // Everything after the last slash is kept as it is, query included; for example,
        // "x/pack.zip" gives "pack.zip" when saved.
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (saved) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        // When not saved, "pack.zip" gives "pack/"; a name without a dot, or whose only dot comes
        // first, keeps its whole name before the slash.
        return (dot > 0 ? name.substring(0, dot) : name) + "/";
    }

    /**
     * Where the items of a downloaded group are kept, in the order of its data list: under
     * "Background" for type 0, "Sticker" otherwise (the folders ShopDetailsActivity downloads to).
     */
    public static List<String> getResourcePaths(List<ResourceBean.GroupBean.DataListBean> dataList, String groupName, int type) {
        // For example, type 0 and group "Sea" give "<root>/Background/Sea/"; every other type goes
        // under Sticker.
        String dir = DownloadManager.rootPath + (type == 0 ? "/Background/" : "/Sticker/") + groupName + "/";
        List<String> paths = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean data : dataList) {
            // One path per data item, in the list's order, whether or not the file exists yet.
            paths.add(dir + DownloadManager.getFileName(data.getUrl()));
        }
        return paths;
    }

    /** The files in dir (with those of its subfolders when recursive); empty when dir has none. */
    public static List<File> listFiles(File dir, boolean recursive) {
        List<File> files = new ArrayList<>();
        // listFiles returns null when dir is not a folder or cannot be read; that case gives an
        // empty list, not an error.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Folders are never added themselves; with recursive set, their files are added at
                // the folder's position in the listing, whose order File does not define.
                if (child.isDirectory()) {
                    if (recursive) {
                        files.addAll(listFiles(child, true));
                    }
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }
}
