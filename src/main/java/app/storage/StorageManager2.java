/*
 * Singleton holding the storage layout: the internal and external volume roots, whether saving
 * goes to internal or external storage, the save directory and, for a granted SD tree, its tree
 * URI. init rebuilds all of this from the device volumes, the folder settings and a tree URI
 * string. It must run before any ScopedFile is created, because each ScopedFile tests its path
 * against the internal root. createDocumentFile and getDocumentFile map a path under the external
 * save directory to a DocumentFile, either by walking the tree or by building a document URI.
 */
package app.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import prisario.util.DeviceUtil;
import app.Strings;
import com.lb.library.AppContext;
import com.lb.library.CollectionUtils;
import com.lb.library.LogUtil;
import com.lb.library.ToastUtils;
import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * 存储管理类
 */
public class StorageManager2 {
    private static StorageManager2 instance;
    private boolean internal;
    private String folderName, internalRoot, externalRoot, internalPath, externalPath, sdUri, relativeDir;
    private boolean useCustomFolder;//文件夹名称自己制定

    private StorageManager2() {
        this.relativeDir = "";
        this.internal = true;
        this.folderName = "Download";
        this.useCustomFolder = false;
    }

    public static StorageManager2 getInstance() {
        if (instance == null) {
            synchronized (StorageManager2.class) {
                if (instance == null) {
                    instance = new StorageManager2();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(String path) {
        // Clearing first means roots, paths and the tree URI from an earlier init never survive
        // into a branch that does not set them.
        reset();
        //查询所有的存储路径 内部 外部
        List<String> list = DeviceUtil.getStorageVolumes();
        // The first reported volume is treated as internal storage and the second, if any, as the
        // SD card; with an empty list both roots stay empty.
        if (CollectionUtils.size(list) >= 1) {
            internalRoot = DeviceUtil.removeTrailingSlash(list.get(0));
            LogUtil.debug("ZhangSanLog", "InternalRootPath = " + internalRoot);
        }
        if (CollectionUtils.size(list) >= 2) {
            externalRoot = DeviceUtil.removeTrailingSlash(list.get(1));
            LogUtil.debug("ZhangSanLog", "ExternalRootPath = " + externalRoot);
        }

        // Custom folder mode ignores the path argument and leaves sdUri empty, so above KitKat
        // both document lookup methods return null in this mode.
        if (useCustomFolder) {//用户指定目录
            if (SdCardPrefs.getInstance().isSdEnabled()) {
                // With SD enabled, the directory is the app's Android/data folder on the SD root
                // instead of the chosen folder name.
                relativeDir = "Android/data/" + getContext().getPackageName();
                internal = false;
                externalPath = externalRoot + "/" + relativeDir;
            } else {
                relativeDir = getFolderName();
                internal = true;
                internalPath = internalRoot + "/" + relativeDir;
            }
            return;
        }

        // On R and above the tree URI is also ignored. The folder name goes under whichever root
        // the SD flag picks, and sdUri again stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            relativeDir = getFolderName();
            if (SdCardPrefs.getInstance().isSdEnabled()) {
                internal = false;
                externalPath = externalRoot + "/" + relativeDir;
            } else {
                internal = true;
                internalPath = internalRoot + "/" + relativeDir;
            }
            return;
        }

        String storageVolumeName;
        // Below R the tree URI decides the target. Example: tree/primary%3AMusic%2FRec gives
        // volume primary and, after the leading encoded colon is dropped, relativeDir Music%2FRec,
        // which decodes to internalRoot/Music/Rec.
        if (!TextUtils.isEmpty(path) && path.contains("content://com.android.externalstorage.documents/tree/")) {
            int prefixLength = "content://com.android.externalstorage.documents/tree/".length();
            storageVolumeName = path.substring(prefixLength, path.indexOf("%3A"));
            if (path.length() > storageVolumeName.length() + prefixLength) {
                // Everything after the volume name is kept. A tree id that is only the volume and
                // the encoded colon leaves relativeDir empty once the colon is stripped.
                relativeDir = path.substring(prefixLength + storageVolumeName.length());
            }
            if (relativeDir.startsWith("%3A")) {
                relativeDir = relativeDir.substring(3);
            }
            LogUtil.debug("ZhangSanLog", "Select Storage Name = " + storageVolumeName + " Dirs = " + relativeDir);
        } else {
            // Any other string, including the empty one from clearSdCard, falls back to the folder
            // name on primary storage.
            relativeDir = getFolderName();
            storageVolumeName = "primary";
        }

        //内部存储
        if ("primary".equals(storageVolumeName)) {
            internal = true;
            if (TextUtils.isEmpty(relativeDir)) {
                internalPath = internalRoot;
            } else {
                try {
                    internalPath = internalRoot + "/" + URLDecoder.decode(relativeDir, "UTF-8");
                } catch (Exception e) {
                    internalPath = internalRoot + "/" + relativeDir;
                }
            }
            // Encoded colons that survived, for example when decoding failed, become path
            // separators.
            internalPath = internalPath.replaceAll("%3A", "/");
            LogUtil.debug("ZhangSanLog", "Internal Storage Path = " + internalPath);
        } else {//外部存储
            internal = false;
            // Only this branch sets sdUri, rebuilt from the parsed volume and the still-encoded
            // relativeDir, so document access works only after a non-primary tree URI was parsed.
            sdUri = "content://com.android.externalstorage.documents/tree/" + storageVolumeName + "%3A" + relativeDir;
            //外部存储文件夹路径
            if (TextUtils.isEmpty(relativeDir)) {
                externalPath = externalRoot;
            } else {
                try {
                    externalPath = externalRoot + "/" + URLDecoder.decode(relativeDir, "UTF-8");
                } catch (Exception e) {
                    externalPath = externalRoot + "/" + relativeDir;
                }
            }
            LogUtil.debug("ZhangSanLog", "External Storage Path = " + externalPath);
            // A failed check with this non-empty path ends in clearSdCard, which runs init again
            // with an empty string and so lands on primary storage.
            checkPermission(path);
        }
    }

    /**
     * Only non-internal setups are checked. On R and above without legacy storage, an external
     * root is enough. Otherwise externalPath must exist and its handle's canWrite() must be true. On
     * failure with a non-empty path it shows a toast and clears the SD URI; with an empty path it
     * changes nothing.
     */
    public void checkPermission(String path) {
        boolean notExist = true;//文件是否存在
        if (internal) return;//内部存储不需要检查权限

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageLegacy()) {
            if (!TextUtils.isEmpty(externalRoot)) {
                notExist = false;
            }
        } else {
            if (!TextUtils.isEmpty(externalPath)) {
                ScopedFile scopedFile = new ScopedFile(externalPath);
                if (scopedFile.exists()) {
                    DocumentFile documentFile = getDocumentFile(scopedFile);
                    if (documentFile != null && documentFile.canWrite()) {
                        notExist = false;
                    }
                }
            }
        }

        if (notExist) {
            LogUtil.debug("ZhangSanLog", "SD卡授权文件不存在或者无权限,重置保存路径");
            if (!TextUtils.isEmpty(path)) {
                ToastUtils.show(getContext(), Strings.sdCardPermissionLost);
                clearSdCard();
            }
        }
    }

    /**
     * 创建一个documentFile
     *
     * @param isDirectory 是文件还是文件夹
     * @return 对应的documentFile，失败返回null
     */
    public DocumentFile createDocumentFile(ScopedFile scopedFile, boolean isDirectory) {
        // On KitKat and older the raw File is wrapped directly and isDirectory is not used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return DocumentFile.fromFile(scopedFile.getFile());
        } else if (TextUtils.isEmpty(externalPath) || TextUtils.isEmpty(sdUri)) {
            return null;
        } else if (!scopedFile.getPath().contains(externalPath)) {
            LogUtil.debug("ZhangSanLog", "createDocumentFile 文件不在授权路径下!");
            return null;
        } else {
            Uri uri = Uri.parse(sdUri);
            if (uri == null) return null;
            DocumentFile rootDocument = DocumentFile.fromTreeUri(getContext(), uri);
            if (rootDocument == null) return null;
            try {
                // The canonical path is cut at the length of externalPath, so externalPath must be
                // its prefix for the segments to line up. Example: externalPath /storage/X/Rec and
                // file /storage/X/Rec/a/b.txt give the segments a and b.txt.
                String realPath = scopedFile.getFile().getCanonicalPath();
                if (!externalPath.equals(realPath)) {
                    String relativePath = realPath.substring(externalPath.length());
                    relativePath = DeviceUtil.removeLeadingSlash(relativePath);
                    relativePath = DeviceUtil.removeTrailingSlash(relativePath);
                    String[] relativePathSegments = relativePath.split("/");
                    for (int i = 0; i < relativePathSegments.length; i++) {
                        // A failed find-or-create leaves null, which stops the walk, and null is
                        // returned.
                        if (rootDocument == null) {
                            break;
                        }
                        DocumentFile nextRootDocument = rootDocument.findFile(relativePathSegments[i]);
                        if (nextRootDocument == null) {
                            // Missing intermediate segments always become folders; the last one
                            // becomes a folder or a file with a wildcard MIME type, depending on
                            // isDirectory.
                            if (i < relativePathSegments.length - 1 || isDirectory) {
                                rootDocument = rootDocument.createDirectory(relativePathSegments[i]);
                            } else {
                                rootDocument = rootDocument.createFile("*/*", relativePathSegments[i]);
                            }
                        } else {
                            rootDocument = nextRootDocument;
                        }
                    }
                }
            } catch (IOException e) {
                return null;
            } catch (Exception ignored) {
            }
            return rootDocument;
        }
    }

    public Context getContext() {
        return AppContext.getInstance().getContext();
    }

    public String getFolderName() {
        return folderName;
    }

    public DocumentFile getDocumentFile(ScopedFile scopedFile) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return DocumentFile.fromFile(scopedFile.getFile());
        } else if (TextUtils.isEmpty(externalPath) || TextUtils.isEmpty(sdUri)) {
            return null;
        } else if (!scopedFile.getPath().contains(externalPath)) {
            LogUtil.debug("ZhangSanLog", "getDocumentFile 文件不在授权路径下!");
            return null;
        } else {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                // Builds a document URI from the tree URI by appending document/ and the tree id,
                // which is the part after the tree/ prefix. The file's relative path is then added
                // after an encoded slash.
                String uri = DeviceUtil.appendSlash(sdUri) + "document/" + sdUri.replace("content://com.android.externalstorage.documents/tree/", "");
                uri = DeviceUtil.removeTrailingSlash(uri);
                stringBuilder.append(uri);
                String realPath = scopedFile.getFile().getCanonicalPath();
                if (!externalPath.equals(realPath)) {
                    stringBuilder.append("%2F");
                    String relativePath = realPath.substring(externalPath.length());
                    relativePath = DeviceUtil.removeLeadingSlash(relativePath);
                    try {
                        // URLEncoder turns slashes into %2F but spaces into +, so + is swapped for
                        // %20; if encoding throws, only the slashes are encoded.
                        relativePath = URLEncoder.encode(relativePath, "UTF-8").replace("+", "%20");
                    } catch (Exception e) {
                        relativePath = relativePath.replace("/", "%2F");
                    }
                    stringBuilder.append(relativePath);
                }
                if (LogUtil.debugEnabled) {
                    LogUtil.debug("ZhangSanLog", "getDocumentFile uri = " + stringBuilder.toString());
                }
                return DocumentFile.fromSingleUri(getContext(), Uri.parse(stringBuilder.toString()));
            } catch (Exception e) {
                return null;
            }
        }
    }

    public String getExternalRoot() {
        return externalRoot;
    }

    public String getStoragePath() {
        return isInternal() ? internalPath : externalPath;
    }

    /**
     * relativeDir may still be percent-encoded from a tree URI, so it is decoded here, and the raw
     * value is returned if that fails.
     */
    public String getRelativeDir() {
        try {
            return URLDecoder.decode(relativeDir, "UTF-8");
        } catch (Exception e) {
            return relativeDir;
        }
    }

    public String getInternalRoot() {
        return internalRoot;
    }

    public void reload() {
        // Rebuilds the layout from the saved tree URI, which is empty when none was granted.
        init(SdCardPrefs.getInstance().getSdUri());
    }

    public boolean isInternalPath(String path) {
        // An empty path counts as internal; an empty internalRoot, as after reset, matches every
        // path.
        if (TextUtils.isEmpty(path)) return true;
        return path.contains(internalRoot);
    }

    public boolean isExternal() {
        return !internal;
    }

    public boolean isInternal() {
        return internal;
    }

    /**
     * 重置
     */
    public void reset() {
        externalRoot = "";
        externalPath = "";
        sdUri = "";

        internalRoot = "";
        internalPath = "";
        relativeDir = "";
    }

    public void clearSdCard() {
        // The saved URI is cleared before init, so a later reload does not bring the SD tree back.
        SdCardPrefs.getInstance().setSdUri("");
        init("");
    }

    public void setFolderName(String folderName) {
        setFolder(folderName, false);
    }

    /**
     * Only stores the values; they take effect at the next init.
     */
    public void setFolder(String folderName, boolean useCustomFolder) {
        this.folderName = folderName;
        this.useCustomFolder = useCustomFolder;
    }

}
