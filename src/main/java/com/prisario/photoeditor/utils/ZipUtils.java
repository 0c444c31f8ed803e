/*
 * Unpacks a zip into a folder through a sibling working folder named with a ".part" suffix. Only
 * after every entry is written is the old folder deleted and the working folder renamed into its
 * place. So when the folder exists, it came from a finished unpack, which isReady relies on. Any
 * IOException deletes the working folder and makes unzip return false.
 */
package com.prisario.photoeditor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded resource zips.
 */
public class ZipUtils {

    /**
     * Unpacks the zip into the folder (made if needed). A half-unpacked folder is removed.
     * Entries that would land outside the folder are refused.
     */
    public static boolean unzip(String zipPath, String folderPath) {
        File folder = new File(folderPath);
        File temp = new File(folder.getPath() + ".part");
        // Clears anything left in the working folder by an earlier run that stopped part way.
        deleteAll(temp);
        try (InputStream file = new FileInputStream(zipPath); ZipInputStream zip = new ZipInputStream(file)) {
            // The trailing separator stops a sibling whose name merely starts the same way from
            // passing. For example, with root "/d/a.part/", the entry "../a.partX/f" resolves to
            // "/d/a.partX/f" and is refused, as is "../../f".
            String root = temp.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(temp, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Entries of files may come without their directory entries first, so the parents
                // are made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int read;
                    // After getNextEntry, the stream's read returns -1 at the end of the current
                    // entry, not at the end of the zip.
                    while ((read = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            deleteAll(temp);
            return false;
        }
        deleteAll(folder);
        // The result is false when the rename fails, even though every entry was unpacked.
        return temp.renameTo(folder);
    }

    /**
     * True when the folder is unpacked; a downloaded zip not unpacked yet is unpacked now.
     */
    public static boolean isReady(String zipPath, String folderPath) {
        // An existing directory is taken as complete, because unzip only puts it in place after a
        // full unpack.
        if (new File(folderPath).isDirectory()) {
            return true;
        }
        return new File(zipPath).isFile() && unzip(zipPath, folderPath);
    }

    private static void deleteAll(File file) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // Children are deleted first because File.delete does not remove a directory that still
        // has contents.
        file.delete();
    }
}
