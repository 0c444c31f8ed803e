/*
 * Stores and reads image and video records in the tables DatabaseHelper defines, mapping each row
 * to and from RecorderFile. Every public method opens the database through the shared
 * DatabaseManager and closes it in a finally block. The group queries walk rows newest first,
 * split them into date-labelled groups, and collect rows whose file no longer exists on disk. Once
 * the query's session is closed, those rows are deleted in a separate transaction. Exceptions are
 * caught and dropped, so a failed call yields an empty or null result or leaves rows unchanged.
 */
package com.android.recorder.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.recorder.model.entity.ImageGroupEntity;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.DateLabelFormatter;
import com.lb.library.AppContext;
import com.lb.library.CollectionUtils;
import com.lb.library.IoUtils;
import com.lb.library.database.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecorderFileDao {
    /**
     * volatile lets the double-checked lock in getInstance hand the fully built instance to other
     * threads.
     */
    private static volatile RecorderFileDao instance;
    /**
     * Each openDatabase call in this class is paired with a closeDatabase call in a finally block.
     */
    private final DatabaseManager databaseManager;

    private RecorderFileDao() {
        DatabaseHelper databaseHelper = new DatabaseHelper(AppContext.getInstance().getContext());
        databaseManager = new DatabaseManager(databaseHelper);
    }

    /**
     * Reverses toVideoValues column by column. is_new 0 reads back as selected true, description
     * as displayName, file_state as orientation and image_index as sortOrder.
     */
    private RecorderFile toVideoFile(Cursor cursor) {
        RecorderFile file = new RecorderFile();
        file.setPath(cursor.getString(cursor.getColumnIndex("_data")));
        file.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        file.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
        file.setLastModified(cursor.getLong(cursor.getColumnIndex("_time")));
        file.setSelected(cursor.getInt(cursor.getColumnIndex("is_new")) == 0);
        file.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
        file.setDisplayName(cursor.getString(cursor.getColumnIndex("description")));

        file.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
        file.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        file.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        file.setOrientation(cursor.getInt(cursor.getColumnIndex("file_state")));
        file.setSortOrder(cursor.getInt(cursor.getColumnIndex("image_index")));

        return file;
    }

    /**
     * The first, unlocked check skips the lock once the instance exists. The second check, inside
     * the lock, stops two threads that both saw null from building two instances.
     */
    public static RecorderFileDao getInstance() {
        if (instance == null) {
            synchronized (RecorderFileDao.class) {
                if (instance == null) {
                    instance = new RecorderFileDao();
                }
            }
        }
        return instance;
    }

    private ContentValues toVideoValues(RecorderFile file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", file.getTitle());
        values.put("_size", file.getSize());
        values.put("_time", file.getLastModified());
        // Stored inverted: a selected file writes 0, so an unselected file matches the column
        // default of 1.
        values.put("is_new", file.isSelected() ? 0 : 1);
        values.put("mime_type", file.getMimeType());
        values.put("description", file.getDisplayName());
        values.put("duration", file.getDuration());
        values.put("width", file.getWidth());
        values.put("height", file.getHeight());
        values.put("file_state", file.getOrientation());
        values.put("image_index", file.getSortOrder());

        return values;
    }

    /**
     * Fills only the columns the image table has. The title goes into _name.
     */
    private ContentValues toImageValues(RecorderFile file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_name", file.getTitle());
        values.put("_size", file.getSize());
        values.put("_time", file.getLastModified());
        values.put("is_new", file.isSelected() ? 0 : 1);
        values.put("mime_type", file.getMimeType());
        return values;
    }

    /**
     * Passing an empty mimeType turns off the type filter in groupFiles, so every row is grouped.
     */
    private void collectGroups(Cursor cursor, List<ImageGroupEntity> groups, List<RecorderFile> shouldRemoveFiles, boolean isVideo) {
        groupFiles(cursor, groups, shouldRemoveFiles, isVideo, "");
    }

    /**
     * Rows arrive sorted by _time descending, so files with the same date label are adjacent and
     * one pass can group them. A label change starts a new group: labels A, A, B give two groups,
     * A with 2 files and B with 1.
     */
    private void groupFiles(Cursor cursor, List<ImageGroupEntity> groups, List<RecorderFile> shouldRemoveFiles, boolean isVideo, String mimeType) {
        // Prepares resources before any getDateLabel call in the loop below.
        DateLabelFormatter.getInstance().initResources();
        ImageGroupEntity group = null;
        String currentDate = null;
        while (cursor.moveToNext()) {
            RecorderFile file = isVideo ? toVideoFile(cursor) : toImageFile(cursor);
            // Rows of another mime type are skipped before the disk check, so they are neither
            // grouped nor queued for removal.
            if (!TextUtils.isEmpty(mimeType) && !mimeType.equals(file.getMimeType())) {
                continue;
            }
            // A row whose file is gone is queued for the caller to delete, and is left out of the
            // groups.
            if (!new File(file.getPath()).exists()) {
                shouldRemoveFiles.add(file);
                continue;
            }
            String dateStr = DateLabelFormatter.getInstance().getDateLabel(file.getLastModified());

            // group == null covers the first kept row, where currentDate is still null.
            if (group == null || !dateStr.equals(currentDate)) {
                group = new ImageGroupEntity();
                groups.add(group);
                currentDate = dateStr;
            }
            group.setName(currentDate);
            group.getFiles().add(file);
        }
    }

    public RecorderFile toImageFile(Cursor cursor) {
        RecorderFile file = new RecorderFile();
        file.setPath(cursor.getString(cursor.getColumnIndex("_data")));
        file.setTitle(cursor.getString(cursor.getColumnIndex("_name")));
        file.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
        file.setLastModified(cursor.getLong(cursor.getColumnIndex("_time")));
        file.setSelected(cursor.getInt(cursor.getColumnIndex("is_new")) == 0);
        file.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));

        return file;
    }

    /**
     * Deletes by path in one transaction. If any delete throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back every delete in the batch.
     */
    public void deleteImages(List<RecorderFile> shouldRemoveFiles) {
        SQLiteDatabase db = null;
        try {
            db = databaseManager.openDatabase();
            db.beginTransaction();
            for (int i = 0; i < shouldRemoveFiles.size(); i++) {
                db.delete("image", "_data= ?", new String[]{shouldRemoveFiles.get(i).getPath()});

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            databaseManager.closeDatabase();
        }
    }

    public void deleteVideos(List<RecorderFile> shouldRemoveFiles) {
        SQLiteDatabase db = null;
        try {
            db = databaseManager.openDatabase();
            db.beginTransaction();
            for (RecorderFile removeFile : shouldRemoveFiles) {
                db.delete("video", "_data = ?", new String[]{removeFile.getPath()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            databaseManager.closeDatabase();
        }
    }

    /**
     * _data is UNIQUE, so inserting a path that is already stored does not add a second row.
     */
    public void insertImage(RecorderFile file) {
        try {
            SQLiteDatabase db = databaseManager.openDatabase();
            db.insert("image", null, toImageValues(file));
        } catch (Exception e) {
        } finally {
            databaseManager.closeDatabase();
        }
    }

    public void insertVideo(RecorderFile file) {
        try {
            SQLiteDatabase db = databaseManager.openDatabase();
            db.insert("video", null, toVideoValues(file));
        } catch (Exception e) {
        } finally {
            databaseManager.closeDatabase();
        }
    }

    /**
     * Returns every image row newest first, without the existence check or date grouping of
     * queryImageGroups. The list is empty if the query fails.
     */
    public List<RecorderFile> queryImages() {
        List<RecorderFile> fileList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.openDatabase();
            cursor = db.rawQuery("select * from image order by _time desc", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RecorderFile file = toImageFile(cursor);
                    fileList.add(file);
                }
            }
        } catch (Exception ignore) {
        } finally {
            IoUtils.closeQuietly(cursor);
            databaseManager.closeDatabase();
        }

        return fileList;
    }

    /**
     * Audio rows live in the video table and are picked out in groupFiles by the mime type
     * "audio/x-mpeg". Missing audio files are then removed from the video table.
     */
    public List<ImageGroupEntity> queryAudioGroups() {
        List<ImageGroupEntity> groups = new ArrayList<>();
        List<RecorderFile> shouldRemoveFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.openDatabase();
            cursor = db.rawQuery("select * from video order by _time desc", null);
            if (cursor != null) {
                groupFiles(cursor, groups, shouldRemoveFiles, true, "audio/x-mpeg");
            }
        } catch (Exception ignore) {
        } finally {
            IoUtils.closeQuietly(cursor);
            databaseManager.closeDatabase();
        }

        // Runs after closeDatabase above, and deleteVideos opens its own session and transaction.
        if (CollectionUtils.size(shouldRemoveFiles) > 0) {
            deleteVideos(shouldRemoveFiles);
        }
        return groups;
    }

    public List<ImageGroupEntity> queryImageGroups() {
        List<ImageGroupEntity> groups = new ArrayList<>();
        List<RecorderFile> shouldRemoveFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.openDatabase();
            cursor = db.rawQuery("select * from image order by _time desc", null);
            if (cursor != null) {
                collectGroups(cursor, groups, shouldRemoveFiles, false);
            }
        } catch (Exception ignore) {
        } finally {
            IoUtils.closeQuietly(cursor);
            databaseManager.closeDatabase();
        }

        if (CollectionUtils.size(shouldRemoveFiles) > 0) {
            deleteImages(shouldRemoveFiles);
        }
        return groups;
    }

    /**
     * _data is UNIQUE, so at most one row matches, and the loop keeps the last row read. The
     * result is null when nothing matches or the query fails.
     */
    public RecorderFile findVideoByPath(String path) {
        Cursor cursor = null;
        RecorderFile videoFile = null;
        try {
            SQLiteDatabase db = databaseManager.openDatabase();
            cursor = db.rawQuery("select  *  from video  where _data = ?", new String[]{path});
            if (cursor == null) {
                return null;
            }

            while (cursor.moveToNext()) {
                videoFile = toVideoFile(cursor);

            }


        } catch (Exception ignore) {
        } finally {
            IoUtils.closeQuietly(cursor);
            databaseManager.closeDatabase();
        }


        return videoFile;
    }

    /**
     * Lists the non-audio video rows as date groups. The "is null" clause is needed because in
     * SQL, NULL != 'audio/x-mpeg' is not true, so rows without a mime type would otherwise be
     * dropped.
     */
    public List<ImageGroupEntity> queryVideoGroups() {
        List<ImageGroupEntity> groups = new ArrayList<>();
        List<RecorderFile> shouldRemoveFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.openDatabase();
            // Audio rows share the video table, so they are left out of the video groups.
            cursor = db.rawQuery("select * from video where mime_type is null or mime_type != ? order by _time desc",
                    new String[]{"audio/x-mpeg"});
            if (cursor != null) {
                collectGroups(cursor, groups, shouldRemoveFiles, true);
            }
        } catch (Exception ignore) {
        } finally {
            IoUtils.closeQuietly(cursor);
            databaseManager.closeDatabase();
        }

        if (CollectionUtils.size(shouldRemoveFiles) > 0) {
            deleteVideos(shouldRemoveFiles);
        }
        return groups;
    }

    /**
     * When albumPath is set, it selects the row, while the values write _data from getPath, so the
     * stored path changes from albumPath to getPath. Otherwise the row is matched by its own path.
     */
    public void updateImage(RecorderFile file) {
        try {
            SQLiteDatabase db = databaseManager.openDatabase();
            String path = file.getAlbumPath() == null ? file.getPath() : file.getAlbumPath();
            db.update("image", toImageValues(file), "[_data] = ?", new String[]{path});
        } catch (Exception e) {
        } finally {
            databaseManager.closeDatabase();
        }
    }

    /**
     * Matches each row by getPath alone, unlike updateImage. All updates share one transaction,
     * which rolls back if any update throws.
     */
    public void updateImages(List<RecorderFile> recorderFiles) {
        SQLiteDatabase db = null;
        try {
            db = databaseManager.openDatabase();
            db.beginTransaction();
            for (int i = 0; i < recorderFiles.size(); i++) {
                RecorderFile file = recorderFiles.get(i);

                db.update("image", toImageValues(file), "[_data] = ?", new String[]{file.getPath()});

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            databaseManager.closeDatabase();
        }
    }

    /**
     * Same lookup as updateImage, on the video table: albumPath, when set, selects the row and
     * getPath becomes its new _data.
     */
    public void updateVideo(RecorderFile file) {
        try {
            SQLiteDatabase db = databaseManager.openDatabase();
            String path = file.getAlbumPath() == null ? file.getPath() : file.getAlbumPath();
            db.update("video", toVideoValues(file), "[_data] = ?", new String[]{path});
        } catch (Exception e) {
        } finally {
            databaseManager.closeDatabase();
        }
    }
}
