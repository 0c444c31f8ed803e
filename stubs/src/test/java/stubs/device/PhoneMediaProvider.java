package stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's media provider (MediaStore, authority "media") and its primary shared
 * storage volume ("external_primary"), present in every Robolectric test: {@link Installer},
 * named in META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin, registers
 * a fresh one at each test's setup. One table holds all media; the images, video and audio
 * collections see their own rows, the files collection sees all. As on a phone (API 30+): an
 * insert without _data creates the file RELATIVE_PATH/DISPLAY_NAME on the primary volume (the
 * root of the app's external files folder); a missing display name, title (the name without its
 * extension), bucket, media type, dates and size are derived from the file; an update of the
 * display name, relative path or _data moves the file on disk; a delete deletes it. Streams on a
 * row's uri are plain file streams (ParcelFileDescriptor streams need java.io opened to
 * Robolectric on JDK 17).
 */
public class PhoneMediaProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.ORIENTATION, MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.IS_PENDING,
            MediaStore.MediaColumns.VOLUME_NAME};

    private SQLiteDatabase db;

    /** Registers a fresh provider and the primary volume at the start of every test. */
    public static class Installer implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            // Robolectric installs its own media provider later in the setup unless told not to
            System.setProperty("robolectric.installFakeMediaProvider", "false");
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new PhoneMediaProvider());
            // the app reads only the volume's MediaStore name; its files live at volumeRoot()
            new ShadowStorageManager().addStorageVolume(new StorageVolumeBuilder("emulated;0",
                    new File("/storage/emulated/0"), "Internal shared storage", Process.myUserHandle(),
                    Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        }
    }

    /**
     * Adds a photo as the phone's camera or gallery would (the file at path is not touched).
     */
    public static Uri addPhoto(Context context, String path, long bucketId, String bucketName, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " relative_path TEXT, title TEXT, _size INTEGER DEFAULT 0, mime_type TEXT, media_type INTEGER DEFAULT 0,"
                + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, width INTEGER DEFAULT 0,"
                + " height INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, orientation INTEGER DEFAULT 0, bucket_id INTEGER,"
                + " bucket_display_name TEXT, is_pending INTEGER DEFAULT 0, volume_name TEXT DEFAULT 'external_primary')");
        return true;
    }

    /**
     * Registered before the test's application exists: attach to it at the first call.
     */
    private synchronized SQLiteDatabase db() {
        if (getContext() == null) {
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            info.name = PhoneMediaProvider.class.getName();
            info.exported = true;
            attachInfo(RuntimeEnvironment.getApplication(), info);
        }
        return db;
    }

    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.contains("images")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (segments.contains("video")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (segments.contains("audio")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    private static int mediaType(String mimeType) {
        if (mimeType == null) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        } else if (mimeType.startsWith("image/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mimeType.startsWith("video/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (mimeType.startsWith("audio/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".webp")) {
            return "image/webp";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return null;
    }

    private static String defaultDir(int mediaType) {
        switch (mediaType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                return Environment.DIRECTORY_PICTURES;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                return Environment.DIRECTORY_MOVIES;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO:
                return Environment.DIRECTORY_MUSIC;
            default:
                return Environment.DIRECTORY_DOWNLOADS;
        }
    }

    private static String title(String displayName) {
        int dot = displayName.lastIndexOf('.');
        return dot > 0 ? displayName.substring(0, dot) : displayName;
    }

    /**
     * The primary volume's root, where a phone's shared storage begins: the part of the app's
     * external files folder before "/Android/".
     */
    private File volumeRoot() {
        String path = getContext().getExternalFilesDir(null).getAbsolutePath();
        int index = path.indexOf("/Android/");
        return new File(index < 0 ? path : path.substring(0, index));
    }

    /** The columns a phone derives from the row's file: name, folder, bucket, size. */
    private void deriveFromFile(ContentValues row, File file) {
        String root = volumeRoot().getAbsolutePath();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        File parent = file.getParentFile();
        String parentPath = parent == null ? "" : parent.getAbsolutePath();
        if (parentPath.startsWith(root + "/")) {
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, parentPath.substring(root.length() + 1) + "/");
        }
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent == null ? null : parent.getName());
        row.put(MediaStore.MediaColumns.BUCKET_ID, parentPath.toLowerCase().hashCode());
        // A phone's media provider also scans the file for width, height, duration and
        // orientation; here those columns keep the caller's values or the table's default of 0.
        if (file.exists()) {
            row.put(MediaStore.MediaColumns.SIZE, file.length());
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = db();
        ContentValues row = new ContentValues(values);
        int type = mediaType(uri);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        File file;
        if (TextUtils.isEmpty(data)) {
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            // On a phone (API 30+), a relative path whose top folder is not allowed for the
            // collection is refused with IllegalArgumentException; here any path is taken, and
            // none means the collection's default folder.
            String dir = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            file = new File(new File(volumeRoot(),
                    TextUtils.isEmpty(dir) ? defaultDir(type) : dir), name);
            file.getParentFile().mkdirs();
            try {
                // A phone makes the name unique (e.g. by adding " (1)") when the file already
                // exists; createNewFile here only returns false, so the new row points at the
                // existing file.
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        } else {
            file = new File(data);
        }
        ContentValues derived = new ContentValues();
        deriveFromFile(derived, file);
        for (String key : derived.keySet()) {
            if (!row.containsKey(key) || row.get(key) == null) {
                row.put(key, derived.getAsString(key));
            }
        }
        if (!row.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
            row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(file.getName()));
        }
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
            type = mediaType(row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        }
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
        if (!row.containsKey(MediaStore.MediaColumns.TITLE)) {
            row.put(MediaStore.MediaColumns.TITLE, title(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        }
        long now = System.currentTimeMillis();
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, (file.exists() ? file.lastModified() : now) / 1000);
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_TAKEN)) {
            row.put(MediaStore.MediaColumns.DATE_TAKEN, now);
        }
        long id = db.insert("files", null, row);
        if (id == -1) {
            return null;
        }
        Uri item = ContentUris.withAppendedId(uri, id);
        registerStreams(item, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return item;
    }

    /** Streams on the row's file, under its own uri and under the files collection's. */
    private void registerStreams(Uri item, long id) {
        String volume = item.getPathSegments().isEmpty() ? "external" : item.getPathSegments().get(0);
        for (Uri uri : new Uri[]{item, ContentUris.withAppendedId(MediaStore.Files.getContentUri(volume), id)}) {
            ShadowContentResolver resolver = org.robolectric.Shadows.shadowOf(getContext().getContentResolver());
            resolver.registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(path(id));
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            resolver.registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(path(id));
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private String path(long id) {
        try (Cursor cursor = db().query("files", new String[]{MediaStore.MediaColumns.DATA}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    /** The collection's own rows (by media type), the one row for an item uri, and the caller's selection. */
    private static String where(Uri uri, String selection, List<String> args, String[] selectionArgs) {
        List<String> parts = new ArrayList<>();
        int type = mediaType(uri);
        if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
            parts.add("media_type = ?");
            args.add(String.valueOf(type));
        }
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            parts.add("_id = ?");
            args.add(last);
        }
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
            if (selectionArgs != null) {
                for (String arg : selectionArgs) {
                    args.add(arg);
                }
            }
        }
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args, selectionArgs);
        // A phone's provider leaves rows with is_pending = 1 out of query results unless the
        // caller asks for them; this query returns them like any other row.
        Cursor cursor = db().query("files", projection == null ? COLUMNS : projection, where,
                args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args, selectionArgs);
        int count = 0;
        try (Cursor cursor = db.query("files", new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA},
                where, args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues(values);
                File from = new File(cursor.getString(1));
                File to = from;
                if (values.containsKey(MediaStore.MediaColumns.DATA)) {
                    to = new File(values.getAsString(MediaStore.MediaColumns.DATA));
                } else if (values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)
                        || values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)) {
                    String dir = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
                    String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
                    to = new File(dir == null ? from.getParentFile() : new File(volumeRoot(), dir),
                            name == null ? from.getName() : name);
                }
                if (!to.equals(from)) {
                    if (to.exists() || (from.exists() && !to.getParentFile().mkdirs() && !to.getParentFile().isDirectory())
                            || (from.exists() && !from.renameTo(to))) {
                        throw new IllegalStateException("Failed to rename " + from + " to " + to);
                    }
                    ContentValues derived = new ContentValues();
                    deriveFromFile(derived, to);
                    row.putAll(derived);
                    if (!values.containsKey(MediaStore.MediaColumns.TITLE)) {
                        row.put(MediaStore.MediaColumns.TITLE, title(to.getName()));
                    }
                }
                count += db.update("files", row, "_id = ?", new String[]{cursor.getString(0)});
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args, selectionArgs);
        int count = 0;
        try (Cursor cursor = db.query("files", new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA},
                where, args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(1) != null) {
                    new File(cursor.getString(1)).delete();
                }
                count += db.delete("files", "_id = ?", new String[]{cursor.getString(0)});
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String last = uri.getLastPathSegment();
        // For a collection uri, a phone's provider returns a directory type such as
        // vnd.android.cursor.dir/image; this returns null for any uri that does not end in a row
        // id.
        if (last == null || !TextUtils.isDigitsOnly(last)) {
            return null;
        }
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
