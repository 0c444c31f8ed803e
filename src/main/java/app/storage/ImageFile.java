/*
 * Represents an image path as a MediaStore images entry. Existing files get their URI by media id,
 * and new files get a row inserted with caller-supplied values so the store creates the entry.
 */
package app.storage;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.lb.library.LogUtil;

/**
 * 图片文件
 * <p>
 * 创建文件使用ContentResolver插入uri;
 * 删除文件使用ContentResolver删除uri;
 */
@TargetApi(Build.VERSION_CODES.R)
public class ImageFile extends MediaFile {
    public ImageFile(String path) {
        super(path);
    }

    @Override
    public void resolveUri() {
        if (uri != null) return;

        long id = queryMediaId();
        if (id != -1L) {
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(getVolumeName()), id);
        }
    }

    /**
     * 向媒体数据库中插入文件
     *
     * @return uri地址
     */
    public String insert(ContentValues values) {
        // An existing file is not inserted again; its current URI is returned, or null if it has
        // no media row.
        if (file.exists()) {
            resolveUri();
            if (uri == null) return null;
            if (LogUtil.debugEnabled) {
                LogUtil.debug("ZhangSanLog", "文件存在 uri = " + uri.toString());
            }
            return uri.toString();
        } else {
            try {
                Uri collection = MediaStore.Images.Media.getContentUri(isExternal() ? externalVolume : primaryVolume);
                uri = resolver.insert(collection, values);
                if (uri != null) {
                    // Opening and closing an empty output stream touches the new entry right after
                    // insertion. Any failure here, or a null insert result, ends in null.
                    resolver.openOutputStream(uri).close();
                    if (LogUtil.debugEnabled) {
                        LogUtil.debug("ZhangSanLog", "创建文件 uri = " + uri.toString());
                    }
                    return uri.toString();
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 删除
     *
     * @return 删除的行数
     */
    public int delete() {
        if (!file.exists()) return 0;

        resolveUri();
        if (uri == null) return 0;
        return resolver.delete(uri, null, null);
    }
}
