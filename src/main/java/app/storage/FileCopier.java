/*
 * Copies a file between two storage locations and opens raw streams for them. Internal paths are
 * read and written as plain File objects; other paths go through a granted DocumentFile and the
 * content resolver. copyFile relies on the two open helpers, which report every failure as null
 * instead of throwing. takePermission saves a picked tree URI, re-initialises the storage manager
 * with it and keeps the grant across restarts.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {
    public static boolean copyFile(ScopedFile srcFile, ScopedFile dstFile) {
        boolean failed = false;
        // Only regular files are copied. Every early exit returns false, as does any exception,
        // including one thrown while closing a stream after the copy loop.
        if (srcFile.isDirectory() || dstFile.isDirectory()) return failed;

        if (!srcFile.exists()) return failed;

        try {
            InputStream in = openInputStream2(srcFile);
            try {
                OutputStream out = openOutputStream2(dstFile);

                // Both streams must open. If only the output opened, it is closed here; the input
                // is always closed in the outer finally.
                if (in != null && out != null) {
                    try {
                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        return true;
                    } finally {
                        out.close();
                    }
                } else {
                    if (out != null) {
                        out.close();
                    }
                    return failed;
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (Exception e) {
            return failed;
        }
    }

    /**
     * Internal files are read directly. Other files need a handle whose canRead() returns true. Returns
     * null on any failure.
     */
    public static InputStream openInputStream2(ScopedFile file) {
        if (file.isDirectory()) return null;

        try {
            if (file.isInternal()) {
                return new FileInputStream(file.getFile());
            } else {
                DocumentFile documentFile = file.getDocumentFile();
                if (documentFile != null && documentFile.canRead()) {
                    return StorageManager2.getInstance().getContext().getContentResolver().openInputStream(documentFile.getUri());
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static OutputStream openOutputStream2(ScopedFile file) {
        if (file.isDirectory()) return null;

        try {
            if (file.isInternal()) {
                return new FileOutputStream(file.getFile());
            } else {
                // Unlike the read path, this creates any missing folders and the file itself under
                // the granted tree before opening it; mode wt truncates existing content.
                DocumentFile documentFile = StorageManager2.getInstance().createDocumentFile(file, false);
                if (documentFile != null && documentFile.canWrite()) {
                    return StorageManager2.getInstance().getContext().getContentResolver().openOutputStream(documentFile.getUri(), "wt");
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void takePermission(Context context, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && data != null) {
            try {
                Uri fileUri = data.getData();
                //授权的目录，可能是sd卡，可能是内部存储
                if (fileUri != null) {
                    //记住授权的目录
                    SdCardPrefs.getInstance().setSdUri(fileUri.toString());
                    StorageManager2.getInstance().init(fileUri.toString());
                    context.getContentResolver().takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
