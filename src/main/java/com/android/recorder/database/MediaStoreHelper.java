/*
 * Looks up a media file's row by its path and turns it into a RecorderFile. Each query method
 * fixes the mime type first, since that later decides which extra fields are read. It then picks a
 * content URI by API level and lets fillFromCursor copy every matching row into one object.
 * Columns that are missing or zero fall back to the file on disk or to MediaMetadataRetriever. The
 * add methods mark the result selected, store it and announce the change, while findAudioUri only
 * resolves a URI.
 */
package com.android.recorder.database;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.storage.AudioFile;
import app.storage.VideoFile;

import com.android.recorder.event.RefreshEvent;
import com.android.recorder.model.entity.RecorderFile;
import com.lb.library.DbUtils;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;
import com.lb.library.thread.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Singleton that looks up a file in MediaStore by its path (the "_data" column) and fills a
 * RecorderFile from the matching row. The add methods then store the result through
 * RecorderFileDao and post RefreshEvent through EventBus.getDefault().post.
 */
public class MediaStoreHelper {

    private static volatile MediaStoreHelper sInstance;

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each creating one.
     * The field is volatile, so a thread that reads it sees a fully built object.
     */
    public static MediaStoreHelper getInstance() {
        if (sInstance == null) {
            synchronized (MediaStoreHelper.class) {
                if (sInstance == null) {
                    sInstance = new MediaStoreHelper();
                }
            }
        }
        return sInstance;
    }

    private MediaStoreHelper() {
    }

    /**
     * Parses the duration metadata as an int and returns 0 on any exception, including a missing
     * duration key, where parseInt gets null and throws. The retriever is released on every path.
     */
    public static long readDuration(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            return Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ex) {
            return 0;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns {0, 0} if the source can't be opened or a side is missing, because parseFloat then
     * throws before either slot is written. Otherwise a 1920 by 1080 stream gives {1920, 1080} at
     * rotation 90 or 270 and {1080, 1920} at any other rotation, so unrotated output puts the
     * shorter side first.
     */
    public static float[] readVideoSize(String path) {
        float[] size = new float[2];
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            String orientation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            float minSide = Math.min(Float.parseFloat(width), Float.parseFloat(height));
            float maxSide = Math.max(Float.parseFloat(width), Float.parseFloat(height));

            LogUtil.debug("DevLog", "orientation = " + orientation + " max = " + maxSide + " min = " + minSide);
            // Rotated videos report their sides swapped
            if ("90".equals(orientation) || "270".equals(orientation)) {
                size[0] = maxSide;
                size[1] = minSide;
            } else {
                size[0] = minSide;
                size[1] = maxSide;
            }
        } catch (Exception ex) {
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException ignored) {
            }
        }
        return size;
    }

    public void onMediaChanged(String filepath, String data) {
    }

    /**
     * The lookup, insert and event post all run on the caller's thread, one after another.
     */
    public RecorderFile addImageFile(Context context, String data) {
        RecorderFile imageWrapper = queryImage(context, data);
        if (imageWrapper == null) {
            return null;
        }
        imageWrapper.setSelected(true);
        RecorderFileDao.getInstance().insertImage(imageWrapper);
        EventBus.getDefault().post(new RefreshEvent());
        return imageWrapper;
    }

    /**
     * Runs the lookups and inserts on a background thread, so paths must not be modified while
     * this runs. Paths whose lookup returns null are skipped. One RefreshEvent is posted on the
     * main thread after all inserts, not one per file.
     */
    public void addFiles(final Context context, final List<String> paths) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A failing lookup is caught inside queryImage, so one bad path does not end the
                // loop.
                for(String data : paths) {
                    RecorderFile imageWrapper = queryImage(context, data);
                    if(imageWrapper != null) {
                        imageWrapper.setSelected(true);
                        RecorderFileDao.getInstance().insertImage(imageWrapper);
                    }
                }
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new RefreshEvent());
                    }
                });
            }
        });
    }

    /**
     * The result is stored through insertVideo like a video. Its sort order is a random value from
     * 0 to 5, drawn from a new Random on each call.
     */
    public RecorderFile addAudioFile(Context context, String data) {
        RecorderFile video = queryAudio(context, data);
        video.setSelected(true);
        video.setSortOrder(new Random().nextInt(6));
        RecorderFileDao.getInstance().insertVideo(video);
        EventBus.getDefault().post(new RefreshEvent());
        return video;
    }

    /**
     * queryVideo returns an object even when no row matches, holding only its mime type, and that
     * object is inserted as it is.
     */
    public RecorderFile addVideoFile(Context context, String data) {
        RecorderFile video = queryVideo(context, data);
        video.setSelected(true);
        RecorderFileDao.getInstance().insertVideo(video);
        EventBus.getDefault().post(new RefreshEvent());
        return video;
    }

    /**
     * The mime type is set before any row is read because fillFromCursor picks its audio branch
     * from it. Each matching row overwrites the same object, so the last row wins. With no row, a
     * null cursor or a swallowed exception, the result holds only what was filled before that
     * point.
     */
    public RecorderFile queryAudio(Context context, String data) {
        LogUtil.debug("DevLog", "查询多媒体数据库, 获取音频信息");
        RecorderFile video = new RecorderFile();
        video.setMimeType("audio/x-mpeg");

            Uri uri;
            // On API level R and later the query goes to the audio table of the volume that
            // AudioFile reports for the path. Earlier levels search the whole external Files
            // table.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                AudioFile audioFile = new AudioFile(data);
                uri = MediaStore.Audio.Media.getContentUri(audioFile.getVolumeName());
            } else {
                uri = MediaStore.Files.getContentUri("external");
            }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, "_data = ?", new String[]{data}, null);
            if (cursor == null) {
                return video;
            }
            while (cursor.moveToNext()) {
                fillFromCursor(cursor, video);
            }
        } catch (Exception e) {
        } finally {
            DbUtils.close(cursor, null);
        }
        return video;
    }

    /**
     * On R and later the URI comes straight from AudioFile. Below R, the first row whose _id is
     * not -1 gives an audio URI with that id appended; for example, _id 42 yields the external
     * audio URI ending in /42. Returns null when nothing matches or any step throws.
     */
    public Uri findAudioUri(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AudioFile audioFile = new AudioFile(path);
            return audioFile.getUri();
        } else {
            Uri audioUri = null;

            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, "_data = ?", new String[]{path}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int columnIndex = cursor.getColumnIndex("_id");
                        if (columnIndex != -1) {
                            // _id is read as a string and parsed, so a non-numeric value throws
                            // and ends in the catch, which returns null.
                            long id = Long.parseLong(cursor.getString(columnIndex));
                            if (id != -1) {
                                audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri("external"), id);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                return null;
            } finally {
                DbUtils.close(cursor, null);
            }
            return audioUri;
        }
    }

    /**
     * Reads columns by name, so a column the table lacks (index -1) falls back to a default or to
     * the file itself. The object's mime type must already be set, since it selects the extra
     * video or audio fields. An image type fills only path, size, title and time.
     */
    public static void fillFromCursor(Cursor cursor, RecorderFile video) {
        int pathIndex = cursor.getColumnIndex("_data");
        String path = pathIndex < 0 ? null : cursor.getString(pathIndex);

        LogUtil.debug("DevLog", "path = " + path);

        video.setPath(path);

        int sizeIndex = cursor.getColumnIndex("_size");
        long size = sizeIndex < 0 ? 0 : cursor.getLong(sizeIndex);
        // A size of 0, from a missing column or a stored 0, is replaced by the length of the file
        // on disk; File.length reports 0 for an absent file.
        if (size == 0) {
            video.setSize(new File(video.getPath()).length());
        } else {
            video.setSize(size);
        }

        // Reads the file length a second time only so both sizes can be logged side by side when
        // debug logging is on.
        if (LogUtil.debugEnabled) {
            LogUtil.debug("DevLog", "数据库返回 size = " + size);
            LogUtil.debug("DevLog", "路径读取 size = " + new File(path).length());
        }

        int nameColumnIndex = cursor.getColumnIndex("title");
        String title = nameColumnIndex < 0 ? null : cursor.getString(nameColumnIndex);
        LogUtil.debug("DevLog", "title = " + title);
        video.setTitle(title);

        int dateTakenIndex = cursor.getColumnIndex("datetaken");
        long dateTaken;
        dateTaken = dateTakenIndex < 0 ? 0 : cursor.getLong(dateTakenIndex);
        // A missing or zero date falls back to the file's last-modified time in milliseconds.
        if (dateTaken == 0) {
            dateTaken = new File(video.getPath()).lastModified();
        }
        // Values of 1001 * 10^12 or more are divided by 1000. For example, 1,700,000,000,000,000
        // divides to 1700 and becomes 1,700,000,000,000, while 1,700,000,000,000 divides to 1 and
        // is kept.
        if (dateTaken > 0 && (dateTaken / 1000000000000L) > 1000) {
            dateTaken /= 1000; //修正时间戳，从微妙转化为毫秒
        }

        LogUtil.debug("DevLog", "datetaken = " + dateTaken);
        video.setLastModified(dateTaken);
        // The check uses contains, so any type with video in it takes this branch.
        if (video.getMimeType().contains("video")) {
            int durationIndex = cursor.getColumnIndex("duration");
            long duration;
            duration = durationIndex < 0 ? 0 : cursor.getLong(durationIndex);
            // A zero or missing duration is read from the file, and stays 0 if that read fails
            // too.
            if (duration == 0) {
                duration = readDuration(path);
            }

            LogUtil.debug("DevLog", "duration = " + duration);
            video.setDuration(duration);

            int widthIndex = cursor.getColumnIndex("width");
            video.setWidth(widthIndex < 0 ? 0 : cursor.getInt(widthIndex));

            int heightIndex = cursor.getColumnIndex("height");
            video.setHeight(heightIndex < 0 ? 0 : cursor.getInt(heightIndex));

            // If either side is missing, both are replaced by readVideoSize. For an unrotated file
            // this puts the shorter side in width, and both become 0 when the read fails.
            if (video.getWidth() == 0 || video.getHeight() == 0) {
                float[] videoSize = readVideoSize(path);
                video.setWidth((int) videoSize[0]);
                video.setHeight((int) videoSize[1]);
            }

            LogUtil.debug("DevLog", "width = " + video.getWidth());
            LogUtil.debug("DevLog", "height = " + video.getHeight());
        }

        if (video.getMimeType().contains("audio")) {
            int durationIndex = cursor.getColumnIndex("duration");
            long duration;
            duration = durationIndex < 0 ? 0 : cursor.getLong(durationIndex);
            if (duration == 0) {
                duration = readDuration(path);
            }
            LogUtil.debug("DevLog", "duration = " + duration);
            video.setDuration(duration);
        }
    }

    /**
     * Same flow as queryAudio, but with the video table on R and later and a video mime type, so
     * fillFromCursor also reads duration and sides.
     */
    public RecorderFile queryVideo(Context context, String data) {
        LogUtil.debug("DevLog", "查询多媒体数据库, 获取视频信息");
        RecorderFile video = new RecorderFile();
        video.setMimeType("video/mp4");

        Uri uri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            VideoFile videoFile = new VideoFile(data);
            uri = MediaStore.Video.Media.getContentUri(videoFile.getVolumeName());
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, "_data = ?", new String[]{data}, null);
            if (cursor == null) {
                return video;
            }
            while (cursor.moveToNext()) {
                fillFromCursor(cursor, video);
            }
        } catch (Exception e) {
        } finally {
            DbUtils.close(cursor, null);
        }
        return video;
    }

    /**
     * Always searches the external Files table, whatever the API level. The image mime type keeps
     * fillFromCursor out of its duration and size branches.
     */
    public RecorderFile queryImage(Context context, String data) {
        RecorderFile image = new RecorderFile();
        image.setMimeType("image/png");

        Cursor cursor = null;
        try {
            Uri query = MediaStore.Files.getContentUri("external");
            cursor = context.getContentResolver().query(query, null, "_data = ?", new String[]{data}, null);
            if (cursor == null) {
                return image;
            }
            while (cursor.moveToNext()) {
                fillFromCursor(cursor, image);
            }
        } catch (Exception e) {
        } finally {
            DbUtils.close(cursor, null);
        }
        return image;
    }

    /**
     * Stores through updateVideo rather than an insert. It repeats the size and duration fallbacks
     * because fillFromCursor runs only for matched rows, so with no row the sides are still 0
     * here.
     */
    public void addVideoWithMetadata(Context context, String data) {
        RecorderFile video = queryVideo(context, data);
        video.setSelected(true);
        video.setOrientation(1);
        if (video.getWidth() == 0 || video.getHeight() == 0) {
            float[] videoSize = readVideoSize(data);
            // Only positive sides are kept, so a failed read leaves the values from the query in
            // place.
            if (videoSize[0] > 0 && videoSize[1] > 0) {
                video.setWidth((int) videoSize[0]);
                video.setHeight((int) videoSize[1]);
            }
        }
        if (video.getDuration() == 0) {
            // The duration is read from the path stored by the query rather than from data.
            video.setDuration(readDuration(video.getPath()));
        }
        RecorderFileDao.getInstance().updateVideo(video);
        EventBus.getDefault().post(new RefreshEvent());
    }
}
