/*
 * Base for MediaStore-backed files. It fixes the path, the content resolver and the storage volume
 * the path lives on, and finds the row id of the path in that volume's Files collection.
 * Subclasses turn the id into a type-specific URI in resolveUri, which getUri and openOutputStream
 * call before they use the cached uri field.
 */
package app.storage;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lb.library.AppContext;
import com.lb.library.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Set;

/**
 * 媒体文件，通过MediaStore的uri操作文件
 */
@TargetApi(Build.VERSION_CODES.R)
public class MediaFile {
    protected final File file;
    protected final String path;
    protected final ContentResolver resolver;
    protected final boolean external;
    protected Uri uri;
    protected String primaryVolume, externalVolume;

    public MediaFile(String path) {
        if (TextUtils.isEmpty(path)) throw null;
        this.path = path;
        this.file = new File(path);
        this.resolver = getContext().getContentResolver();
        Set<String> volumes = MediaStore.getExternalVolumeNames(getContext());
        // Each volume name containing primary becomes the primary volume and any other name
        // becomes the external one; with several others, the last one iterated wins.
        for (String volume : volumes) {
            if (volume.contains("primary")) {
                primaryVolume = volume;
            } else {
                externalVolume = volume;
            }
        }
        // The path is external only when an external volume was found and the lower-cased path
        // holds /storage/ plus its lower-cased name, so /storage/AB12-CD34/x.jpg matches volume
        // ab12-cd34.
        external = !TextUtils.isEmpty(externalVolume)
                && path.toLowerCase().contains("/storage/" + externalVolume.toLowerCase());
    }

    // 由子类解析uri
    public void resolveUri() {
        // Subclasses must override this; the base version throws a NullPointerException.
        throw null;
    }

    public Context getContext() {
        return AppContext.getInstance().getContext();
    }

    public Uri getUri() {
        resolveUri();
        return uri;
    }

    public String getVolumeName() {
        return isExternal() ? externalVolume : primaryVolume;
    }

    public boolean isExternal() {
        return external;
    }

    public OutputStream openOutputStream() throws FileNotFoundException {
        resolveUri();
        return this.resolver.openOutputStream(uri);
    }

    /**
     * 获取文件id，失败返回-1
     */
    public long queryMediaId() {
        long fileId = -1;
        Uri uri = MediaStore.Files.getContentUri(isExternal() ? externalVolume : primaryVolume);
        // Matches the DATA column exactly against the path as given, so a differently spelled path
        // to the same file finds no row.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Files.FileColumns._ID}, MediaStore.Files.FileColumns.DATA + " = ?", new String[]{path}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                if (idIndex == -1) continue;
                fileId = Long.parseLong(cursor.getString(idIndex));
                if (LogUtil.debugEnabled) {
                    LogUtil.debug("ZhangSanLog", "查询文件成功 id = " + fileId);
                }
                break;
            }
            cursor.close();
        }

        if (fileId == -1) {
            LogUtil.debug("ZhangSanLog", "查询文件失败 mFilePath = " + path);
        }
        return fileId;
    }
}
