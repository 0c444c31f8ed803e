/*
 * Scans the MediaStore for videos on a background thread and publishes them, grouped by folder and
 * by modification day. scan() marks the scanner not ready and runs run() on BackgroundExecutor.
 * run() fills the working collections (videos, folders, dates, videosByDate), sorts them, and
 * posts swapTask to the main thread. swapTask copies each working collection into its published
 * counterpart, which the getters return, clears the working one, sets ready and calls onStart.
 * While scanning, onTick fires every second; after publishing, a background pass fills in
 * durations stored as zero and then calls onStart again.
 */
package com.android.recorder.video;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.media.MediaEntity;
import com.android.recorder.media.MediaGroup;
import com.android.recorder.settings.TimeFormat;
import com.android.recorder.settings.PathFilter;
import com.prisario.ffmpegtrimlib.util.ObjectUtils;
import com.lb.library.AppContext;
import com.lb.library.CollectionUtils;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;
import com.lb.library.thread.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton Runnable; scan() resets ready and cancelled before running it on the background
 * executor.
 */
public class VideoScanner implements Runnable {
    /**
     * Column order is relied on, because addVideo reads by index: 0 id, 1 path, 2 size, 3
     * duration, 4 MIME type, 5 title, 6 bucket id, 7 bucket name, 8 date taken, 9 date added, 10
     * date modified, 11 width, 12 height. Reordering this array breaks that mapping.
     */
    public static final String[] PROJECTION = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
    private static volatile VideoScanner instance;
    private ScanListener listener;
    /**
     * ready is false from scan() until swapTask publishes. cancelled is set by cancel() and
     * checked by the query loop and by thumbnailTask. Both are volatile because they are written
     * and read on different threads.
     */
    private volatile boolean ready = true, cancelled = false;
    /**
     * Working list filled by the scan thread; swapTask copies and clears it on the main thread.
     */
    private final List<MediaEntity> videos = new ArrayList<>();
    /**
     * Published list returned by getVideos(). It is copy-on-write, so thumbnailTask can iterate it
     * while swapTask replaces its contents.
     */
    private final List<MediaEntity> lastVideos = new CopyOnWriteArrayList<>();
    private final List<MediaGroup> folders = new CopyOnWriteArrayList<>(), lastFolders = new CopyOnWriteArrayList<>();
    /**
     * dates is the working list of day keys; dateKeys is its published copy, returned by
     * getDates().
     */
    private final List<String> dates = new CopyOnWriteArrayList<>(), dateKeys = new CopyOnWriteArrayList<>();
    // 正在扫描的视频按时间分组
    private final Map<String, List<MediaEntity>> videosByDate = new ConcurrentHashMap<>(), lastVideosByDate = new ConcurrentHashMap<>();

    /**
     * Posted at the start of each scan so the listener learns a refresh has begun.
     */
    protected final Runnable refreshTask = new Runnable() {

        public void run() {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    };

    /**
     * Reposts itself before notifying, so onTick repeats every second until removeCallbacks()
     * removes it, as swapTask and cancel() do.
     */
    private final Runnable periodicTask = new Runnable() {

        public void run() {
            MainHandler.getInstance().postDelayed(this, 1000L);
            if (listener != null) {
                listener.onTick();
            }
        }
    };

    /**
     * Runs on the main thread after queryVideos, so the published collections are all replaced in
     * one main-thread step.
     */
    protected final Runnable swapTask = new Runnable() {

        public void run() {
            lastVideos.clear();
            lastVideos.addAll(videos);
            videos.clear();
            lastFolders.clear();
            lastFolders.addAll(folders);
            folders.clear();
            dateKeys.clear();
            dateKeys.addAll(dates);
            dates.clear();
            lastVideosByDate.clear();
            lastVideosByDate.putAll(videosByDate);
            videosByDate.clear();
            ready = true;
            if (listener != null) {
                listener.onStart();
            }
            MainHandler.getInstance().removeCallbacks(periodicTask);
            // One background pass is started if any published video has duration 0; the loop stops
            // at the first such video.
            for (MediaEntity entity : lastVideos) {
                if (entity.getDuration() == 0) {
                    BackgroundExecutor.getExecutor().execute(thumbnailTask);
                    break;
                }
            }
        }
    };

    private final Runnable thumbnailTask = new Runnable() {

        // Returns without notifying if a new scan has begun (ready is false again). A cancel ends
        // the loop but still posts notifyTask. Durations are read from each file and written into
        // the published entities.
        public void run() {
            for (MediaEntity video : lastVideos) {
                if (!ready) {
                    return;
                }
                if (cancelled) {
                    break;
                }
                if (video.getDuration() == 0) {
                    long duration = MediaStoreHelper.readDuration(video.getPath());
                    video.setDuration(duration);
                }
            }
            MainHandler.getInstance().post(notifyTask);
        }
    };

    /**
     * Posted after the duration pass so the listener picks up the filled-in durations.
     */
    private final Runnable notifyTask = new Runnable() {

        public void run() {
            if (listener != null) {
                listener.onStart();
            }
        }
    };

    /**
     * Without a context nothing is queried, and swapTask later publishes empty collections.
     */
    private void queryVideos() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Rows come newest-added first. Any failure ends the loop through the catch and keeps the
        // rows already added; the loop also stops as soon as cancelled is set.
        try (Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, MediaStore.Video.Media.DATE_ADDED + " desc")) {
            while (videoCursor.moveToNext() && !cancelled) {
                addVideo(videoCursor);
            }
        } catch (Exception ignore) {
        }
        // Every collection, including each per-day list, is sorted after the query, so the final
        // order does not depend on row order.
        sortVideos(videos);
        sortFolders(folders);
        sortDates(dates);
        for (Map.Entry<String, List<MediaEntity>> entry : videosByDate.entrySet()) {
            sortVideos(entry.getValue());
        }
    }

    /**
     * Case-insensitive descending order. Because the keys are yyyy-MM-dd strings, this puts the
     * newest day first. A null entry compares equal to anything.
     */
    private void sortDates(List<String> dates) {
        try {
            Collections.sort(dates, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    if (o1 == null || o2 == null)
                        return 0;
                    else {
                        return o2.toLowerCase().compareTo(o1.toLowerCase());
                    }
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Newest dateModified first. Collections.sort is stable, so videos with equal dates keep their
     * query order. An empty list is skipped.
     */
    private void sortVideos(List<MediaEntity> media) {
        if (ObjectUtils.isEmpty(media)) {
            return;
        }
        try {
            Collections.sort(media, new Comparator<MediaEntity>() {

                public int compare(MediaEntity lhs, MediaEntity rhs) {
                    if (lhs.getDateModified() > rhs.getDateModified())
                        return -1;
                    else if (lhs.getDateModified() < rhs.getDateModified())
                        return 1;
                    else
                        return 0;
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Folders go in ascending, case-insensitive title order, with a null title comparing equal.
     * Each folder's videos, day tags and per-day groups then get the same ordering as the
     * top-level collections.
     */
    private void sortFolders(List<MediaGroup> folders) {
        if (ObjectUtils.isEmpty(folders)) {
            return;
        }
        try {
            Collections.sort(folders, (lhs, rhs) -> {
                if (lhs.getTitle() == null || rhs.getTitle() == null)
                    return 0;
                else {
                    return lhs.getTitle().toLowerCase().compareTo(
                            rhs.getTitle().toLowerCase());
                }
            });
        } catch (Exception ignore) {
        }
        for (MediaGroup folder : folders) {
            sortVideos(folder.getMedia());
        }
        for (MediaGroup folder : folders) {
            sortDates(folder.getTags());
            if (ObjectUtils.isEmpty(folder.getGroupedMedia())) {
                continue;
            }
            for (Map.Entry<String, List<MediaEntity>> entry : folder.getGroupedMedia().entrySet()) {
                sortVideos(entry.getValue());
            }
        }
    }

    /**
     * Builds one video and a candidate folder from the row at the cursor's current position. The
     * folder is a new object for each row; addToFolder keeps only the first equal instance.
     */
    private void addVideo(Cursor imageCursor) {
        MediaEntity video = new MediaEntity();
        MediaGroup folder = new MediaGroup();
        video.setMediaId(imageCursor.getInt(0));
        video.setPath(imageCursor.getString(1));
        video.setSize(imageCursor.getString(2));
        video.setDuration(imageCursor.getLong(3));
        video.setMimeType(imageCursor.getString(4));
        video.setTitle(imageCursor.getString(5));
        video.setDateTaken(imageCursor.getLong(8));
        video.setDateAdded(imageCursor.getLong(9));
        video.setDateModified(imageCursor.getLong(10));
        video.setWidth(imageCursor.getInt(11));
        video.setHeight(imageCursor.getInt(12));
        // DATE_MODIFIED is in seconds, so it is multiplied by 1000 for milliseconds before being
        // formatted as the day key.
        String date = TimeFormat.format(video.getDateModified() * 1000L, "yyyy-MM-dd");
        folder.setGroupId(imageCursor.getInt(6));
        folder.setTitle(imageCursor.getString(7));
        File folderFile = new File(video.getPath());
        // The folder path is the video's parent directory, or null for a path with no parent.
        folder.setPath(folderFile.getParentFile() == null ? null : folderFile.getParentFile().getAbsolutePath());
        // Excluded paths are dropped after the entity is built, so they reach no collection.
        if (PathFilter.isExcluded(video.getPath())) {
            return;
        }
        // && binds tighter than ||, so a row is kept when its size is non-empty and not "0", or
        // otherwise when the file exists on disk.
        if (!TextUtils.isEmpty(video.getSize()) && !video.getSize().equals("0") || new File(video.getPath()).exists()) {
            // Duplicates are found with indexOf, which relies on the equals of MediaEntity and
            // MediaGroup; a video already present is skipped entirely.
            int index = videos.indexOf(video);
            int folderIndex = folders.indexOf(folder);
            if (index < 0) {
                videos.add(video);
                if (folderIndex < 0) {
                    folders.add(folder);
                }
                // The first video of a day creates that day's list in videosByDate; later videos
                // append to it.
                int dateIndex = dates.indexOf(date);
                if (dateIndex < 0) {
                    dates.add(date);
                    List<MediaEntity> medias = new ArrayList<>();
                    medias.add(video);
                    videosByDate.put(date, medias);
                } else {
                    List<MediaEntity> medias = videosByDate.get(date);
                    if (medias != null) {
                        medias.add(video);
                    }
                }
                addToFolder(folders, folder, video, date);
            }
        }
    }

    /**
     * Resolves folder to the instance already in folders, adding it if absent, so all videos of
     * one folder collect on one object. The media list, day tags and per-day map are created on
     * first use. A video already in the folder returns early, before any tag or group change.
     */
    private void addToFolder(List<MediaGroup> folders, MediaGroup folder, MediaEntity image, String date) {
        int index = folders.indexOf(folder);
        if (index < 0) {
            folders.add(folder);
            index = folders.indexOf(folder);
        }
        folder = folders.get(index);
        if (folder.getMedia() == null) {
            folder.setMedia(new CopyOnWriteArrayList<>());
        }
        if (folder.getMedia().contains(image)) {
            return;
        }
        folder.getMedia().add(image);
        if (folder.getTags() == null) {
            folder.setTags(new CopyOnWriteArrayList<>());
        }
        if (folder.getGroupedMedia() == null) {
            folder.setGroupedMedia(new ConcurrentHashMap<>());
        }
        if (!folder.getTags().contains(date)) {
            folder.getTags().add(date);
        }
        List<MediaEntity> groupMedias = folder.getGroupedMedia().get(date);
        if (groupMedias == null) {
            groupMedias = new CopyOnWriteArrayList<>();
            folder.getGroupedMedia().put(date, groupMedias);
        }
        groupMedias.add(image);
    }

    /**
     * Double-checked locking; instance is volatile, so other threads see a fully constructed
     * scanner.
     */
    public static VideoScanner getInstance() {
        if (instance == null) {
            synchronized (VideoScanner.class) {
                if (instance == null) {
                    instance = new VideoScanner();
                }
            }
        }
        return instance;
    }

    /**
     * Stops the query loop and the duration pass at their next check and drops the listener, so
     * tasks already posted find no listener to call.
     */
    public void cancel() {
        cancelled = true;
        listener = null;
        removeCallbacks();
    }

    public void setListener(ScanListener scanListener) {
        this.listener = scanListener;
    }

    /**
     * 刷新视频数据
     */
    public void updateVideo(MediaEntity updateEntity) {
        // Only trim-mode updates are applied: the first published video with the same path takes
        // the trim flag, trim path and trim duration. Other updates are ignored.
        if (updateEntity.isTrimMode()) {
            for (MediaEntity mediaEntity : lastVideos) {
                if (updateEntity.getPath().equals(mediaEntity.getPath())) {
                    mediaEntity.setTrimMode(true);
                    mediaEntity.setTrimPath(updateEntity.getTrimPath());
                    mediaEntity.setTrimDuration(updateEntity.getTrimDuration());
                    break;
                }
            }
        }
    }

    /**
     * Removes only the periodic tick; refreshTask, swapTask and notifyTask stay posted.
     */
    public void removeCallbacks() {
        MainHandler.getInstance().removeCallbacks(periodicTask);
    }

    @Override
    public void run() {
        // Posted before the working collections are cleared; the first tick follows one second
        // later.
        MainHandler.getInstance().post(this.refreshTask);
        this.videos.clear();
        this.folders.clear();
        this.dates.clear();
        this.videosByDate.clear();
        MainHandler.getInstance().postDelayed(this.periodicTask, 1000L);
        queryVideos();
        LogUtil.debug("RecorderLog", "视频文件夹 = " + CollectionUtils.format(folders));
        LogUtil.debug("RecorderLog", "视频 = " + CollectionUtils.format(videos));
        LogUtil.debug("RecorderLog", "视频日期 = " + CollectionUtils.format(dates));
        // Publishing happens only here; until swapTask runs, the getters still return the previous
        // scan's results.
        MainHandler.getInstance().post(this.swapTask);
    }

    public void scan() {
        // ready goes false before the background run starts, so isReady() reports a scan in
        // progress and a running duration pass stops at its next check.
        ready = false;
        cancelled = false;
        BackgroundExecutor.getExecutor().execute(this);
    }

    public Context getContext() {
        return AppContext.getInstance().getContext();
    }

    /**
     * The getters return the published collections themselves, not copies, and each swapTask
     * replaces their contents.
     */
    public List<String> getDates() {
        return dateKeys;
    }

    public Map<String, List<MediaEntity>> getVideosByDate() {
        return lastVideosByDate;
    }

    public List<MediaEntity> getVideos() {
        return lastVideos;
    }

    public List<MediaGroup> getFolders() {
        return lastFolders;
    }

    public boolean isReady() {
        return ready;
    }

    public interface ScanListener {

        void onStart();

        void onTick();

        void onRefresh();

    }

}
