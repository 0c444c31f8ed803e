/*
 * Gives one file API over two storage modes. Paths under the internal root use java.io.File, and
 * others go through a DocumentFile from StorageManager2. The mode is fixed at construction from
 * the manager's internal root, so the manager must be initialised first. The DocumentFile is
 * cached for getDocumentFile, and create, mkdirs and the document branch of renameTo replace it.
 */
package app.storage;

import android.text.TextUtils;

import com.lb.library.LogUtil;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;

/**
 * 分区存储文件
 * <p>
 * 内部文件直接读写
 * <p>
 * sd卡：通过授权的documentFile或文件流读写
 */
public class ScopedFile {
    private final String path;
    private final File file;
    private final boolean internal;
    private DocumentFile documentFile = null;

    public ScopedFile(String path) {
        // An empty or null path throws a NullPointerException.
        if (TextUtils.isEmpty(path)) throw null;
        this.path = path;
        this.file = new File(path);
        this.internal = StorageManager2.getInstance().isInternalPath(path);
    }

    /**
     * 创建文件
     *
     * @param isDirectory 是否是文件夹
     */
    public boolean create(boolean isDirectory) throws IOException {
        boolean failed = false;
        // An existing path is never recreated, so false means either that it already exists or
        // that creation failed.
        if (file.exists()) return failed;

        if (isInternal()) {
            return file.createNewFile();
        } else {
            // Missing parent folders are created along with the target under the granted tree.
            documentFile = StorageManager2.getInstance().createDocumentFile(this, isDirectory);
            return documentFile != null;
        }
    }

    /**
     * 删除文件
     */
    public boolean delete() {
        boolean failed = false;
        if (!file.exists()) return failed;

        if (isInternal()) {
            return file.delete();
        } else {
            DocumentFile documentFile = getDocumentFile();
            // Succeeds only when a handle exists and delete() returns true; otherwise it logs and
            // returns false.
            if (documentFile != null && documentFile.delete()) {
                return true;
            }
            LogUtil.debug("ZhangSanLog", "删除文件无权限!");
        }
        return failed;
    }

    public boolean exists() {
        return file.exists();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    /**
     * @return sd卡文件对应的documentFile，内部文件返回null
     */
    public DocumentFile getDocumentFile() {
        if (isInternal()) return null;

        if (documentFile != null) return documentFile;
        // A missing file is not looked up, so this returns the cached handle, possibly null;
        // create or mkdirs fill the cache.
        if (file.exists()) {
            documentFile = StorageManager2.getInstance().getDocumentFile(this);
        }
        return documentFile;
    }

    /**
     * @return 对应的File
     */
    public File getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isInternal() {
        return internal;
    }

    public boolean mkdirs() {
        boolean failed = false;
        if (file.exists()) return failed;

        if (isInternal()) {
            return file.mkdirs();
        } else {
            documentFile = StorageManager2.getInstance().createDocumentFile(this, true);
            return documentFile != null;
        }
    }

    /**
     * 重命名文件
     */
    public boolean renameTo(File newFile) {
        boolean failed = false;
        // Fails if the source is missing or the target already exists.
        if (!file.exists() || newFile.exists()) return failed;

        if (isInternal()) {
            return file.renameTo(newFile);
        } else {
            // Because the path exists, this finds each existing segment and creates nothing; it is
            // used because the cached handle may still be unset.
            documentFile = StorageManager2.getInstance().createDocumentFile(this, file.isDirectory());
            if (documentFile != null && documentFile.canWrite()) {
                // Only the name of newFile is used here, so the entry keeps its current folder.
                return documentFile.renameTo(newFile.getName());
            }
            LogUtil.debug("ZhangSanLog", "重命名文件无权限!");
        }
        return failed;
    }
}
