/*
 * Reads the device's images from MediaStore into Photo and Album lists, newest first. It also
 * holds the app-wide settings fixed by init: the output folder and the fallback save listener.
 * init registers a ContentObserver on the images table, and each change reaches AlbumManager,
 * which tells the listening screens. getInstance returns null until init has run. The query
 * methods block on the content resolver, so they belong off the main thread, while the static
 * start methods only forward params to each screen's start method.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.album.AlbumManager;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.res.StringIds;

/**
 * The photo editor's entry: it reads the device's albums and photos from MediaStore, tells
 * AlbumManager's listeners when they change, and opens the editor's screens.
 */
public class MediaManager {
    /** The bucket id of the album that holds every photo. */
    public static final long ALL_PHOTOS_BUCKET_ID = -100L;
    /** Bucket id of a photo picker's extra entry (the camera or the system's picker), not a real album. */
    public static final long EXTRA_BUCKET_ID = -101L;

    /**
     * Whether the user has bought VIP. A purchase check: nothing here sets it, so it answers
     * not-VIP.
     */
    public static boolean isVip = false;

    /**
     * Column order is part of the contract: query reads each row by index, from 0 for _ID to 7 for
     * HEIGHT, so adding or reordering a column means changing those indexes too.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT};

    /**
     * Set only by init and null before it, so nothing may call getInstance's methods earlier.
     */
    private static MediaManager instance;

    /**
     * Always the application context, since init is the only caller of the constructor, so the
     * static instance keeps no activity alive.
     */
    private final Context context;
    private final String outputDir;
    private final IPhotoSaveListener saveListener;
    private ContentObserver observer;

    private MediaManager(Context context, String outputDir, IPhotoSaveListener saveListener) {
        this.context = context;
        this.outputDir = outputDir;
        this.saveListener = saveListener;
    }

    /**
     * Sets the editor up for the app and starts watching the device's photos.
     *
     * @param outputDir    the folder edits are saved into when a screen is given none; null:
     *                     Pictures/PhotoEditor
     * @param saveListener told of saves when a screen is given no listener of its own; may be null
     */
    public static synchronized void init(Application application, String outputDir, IPhotoSaveListener saveListener) {
        // A second init first unregisters the old observer, so one change does not notify
        // AlbumManager twice; the old folder and listener are then replaced with the new ones.
        if (instance != null) {
            instance.release();
        }
        instance = new MediaManager(application.getApplicationContext(), outputDir, saveListener);
        // Its handler runs on the main looper, so onChange runs on the main thread; AlbumManager
        // then posts the listeners' calls through MainHandler.
        instance.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                AlbumManager.getInstance().notifyAlbumsChanged();
            }
        };
        // true also watches descendant uris, so a change to a single image row fires onChange as
        // well.
        application.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, instance.observer);
    }

    public static MediaManager getInstance() {
        return instance;
    }

    private void release() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * The folder edits are saved into when a screen is given none.
     */
    public String getOutputDir() {
        if (outputDir != null) {
            return outputDir;
        }
        // The default only builds the path Pictures/PhotoEditor under shared storage; nothing here
        // creates the folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoEditor").getAbsolutePath();
    }

    public IPhotoSaveListener getSaveListener() {
        return saveListener;
    }

    /**
     * Every photo, newest first. Reads MediaStore: call it off the main thread.
     */
    public List<Photo> getAllPhotos() {
        return query(null, null);
    }

    /**
     * The photos of one album, newest first; every photo for the all-photos album.
     */
    public List<Photo> getAlbumPhotos(Album album) {
        // The all-photos album is not a real bucket, so it is never sent as a bucket filter; the
        // unfiltered query answers it instead.
        if (album.getBucketId() == ALL_PHOTOS_BUCKET_ID) {
            return getAllPhotos();
        }
        // The id goes in as a selection argument rather than being pasted into the clause, and the
        // result keeps query's newest-first order.
        return query(MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{String.valueOf(album.getBucketId())});
    }

    /**
     * The albums: first the album of all photos, then each bucket in the order of its newest
     * photo. Each album's cover is its newest photo.
     */
    public List<Album> getAlbums() {
        List<Photo> photos = getAllPhotos();
        List<Album> albums = new ArrayList<>();
        // No photos gives an empty list, without even the all-photos album, and getAlbums(String)
        // then adds no extra entry either.
        if (photos.isEmpty()) {
            return albums;
        }
        // The list is newest first, so its head is the newest photo and becomes the cover.
        albums.add(new Album(ALL_PHOTOS_BUCKET_ID, context.getString(StringIds.all_photos), photos.get(0).getData(), photos.size()));
        // LinkedHashMap keeps buckets in the order each first appears in the newest-first list,
        // which is the order of their newest photos. For photos A(bucket 5), B(bucket 7), C(bucket
        // 5) the result is: all photos (3, cover A), bucket 5 (2, cover A), bucket 7 (1, cover B).
        Map<Long, List<Photo>> buckets = new LinkedHashMap<>();
        for (Photo photo : photos) {
            List<Photo> bucket = buckets.get(photo.getBucketId());
            if (bucket == null) {
                bucket = new ArrayList<>();
                buckets.put(photo.getBucketId(), bucket);
            }
            bucket.add(photo);
        }
        for (Map.Entry<Long, List<Photo>> entry : buckets.entrySet()) {
            Photo cover = entry.getValue().get(0);
            albums.add(new Album(entry.getKey(), cover.getBucketDisplayName(), cover.getData(), entry.getValue().size()));
        }
        return albums;
    }

    /**
     * A photo picker's albums: those of {@link #getAlbums()} and, after them, the picker's extra
     * entry named extraTitle (none while the phone has no photos).
     */
    public List<Album> getAlbums(String extraTitle) {
        List<Album> albums = getAlbums();
        if (!albums.isEmpty()) {
            // It has no cover path and a count of 0; only its id, EXTRA_BUCKET_ID, marks it as not
            // a real album.
            albums.add(new Album(EXTRA_BUCKET_ID, extraTitle, null, 0));
        }
        return albums;
    }

    /**
     * Runs one MediaStore query and maps each row to a Photo. Any RuntimeException from the
     * resolver or cursor is printed and swallowed, so the caller gets the rows read before it,
     * possibly an empty list, but never null.
     */
    private List<Photo> query(String selection, String[] args) {
        List<Photo> photos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorting by _ID as well breaks ties between photos with the same date taken, so
            // repeated calls return the same order.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " DESC");
            // A null cursor ends the loop at once and yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String data = cursor.getString(1);
                // Rows without a file path are skipped, so every Photo has non-null data and
                // getAlbums counts only these rows.
                if (data == null) {
                    continue;
                }
                photos.add(new Photo(cursor.getLong(0), data, cursor.getLong(2), cursor.getString(3), cursor.getLong(4),
                        cursor.getString(5), cursor.getInt(6), cursor.getInt(7)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos;
    }

    /**
     * Opens the photo picker.
     */
    public static void selectPhoto(Activity activity, int requestCode, PhotoSelectParams params) {
        PhotoSelectActivity.start(activity, requestCode, params);
    }

    /**
     * Opens the single-photo editor on the photo of params.
     */
    public static void startEditor(Activity activity, int requestCode, EditorParams params) {
        PhotoEditorActivity.start(activity, requestCode, params);
    }

    /**
     * Opens the multi-fit screen on the photos of params.
     */
    public static void startMultiFit(Activity activity, int requestCode, MultiFitParams params) {
        MultiFitActivity.start(activity, requestCode, params);
    }

    /**
     * Opens the stitch screen on the photos of params.
     */
    public static void startStitch(Activity activity, int requestCode, StitchParams params) {
        StitchActivity.start(activity, requestCode, params);
    }

    public static void startCollage(Activity activity, int requestCode, CollageParams params) {
        // Like the other start methods, this is a plain static forward that does not touch the
        // instance itself.
        CollageActivity.start(activity, requestCode, params);
    }

    public static void startFreestyle(Activity activity, int requestCode, FreestyleParams params) {
        FreestyleActivity.start(activity, requestCode, params);
    }
}
