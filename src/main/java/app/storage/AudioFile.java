/*
 * Wraps an audio file path as a MediaStore audio entry, finding its content URI from the media id
 * on demand and then deleting or renaming it through the content resolver.
 */
package app.storage;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Build;
import android.provider.MediaStore;

/**
 * 音频文件
 * <p>
 * 重命名文件使用ContentValues更新uri;
 * 删除文件使用ContentResolver删除uri;
 */
@TargetApi(Build.VERSION_CODES.R)
public class AudioFile extends MediaFile {
    public AudioFile(String path) {
        super(path);
    }

    @Override
    public void resolveUri() {
        // The URI is cached after the first successful lookup; a failed lookup leaves it null, so
        // the next call queries again.
        if (uri != null) return;

        long id = queryMediaId();
        if (id != -1L) {
            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(getVolumeName()), id);
        }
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

    public int rename(String newName) {
        if (!file.exists()) return 0;
        resolveUri();
        if (uri == null) return 0;
        // Yields 0, not an error, when the file is gone or has no media row.
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Media.DISPLAY_NAME, newName);
        return resolver.update(uri, cv, null);
    }
}
