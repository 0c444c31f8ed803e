/*
 * Lazy singleton that forwards most queries to the VideoScanner singleton. Tags and grouped files
 * are the only data it holds itself, set through setData and not filled from the scanner. The
 * volatile field with double-checked locking makes concurrent first calls share one instance.
 */
package com.android.recorder.capture;

import com.android.recorder.video.VideoScanner;
import com.android.recorder.media.MediaEntity;
import com.android.recorder.media.MediaGroup;

import java.util.List;
import java.util.Map;

/**
 * 单例，转发 VideoScanner 的视频数据查询。
 */
public class RecordingRegistry {

    private static volatile RecordingRegistry instance;
    private Map<String, List<MediaEntity>> groupedFiles;
    private List<String> tags;
    private RecordingRegistry() {}

    public static RecordingRegistry getInstance() {
        if (instance == null) {
            synchronized (RecordingRegistry.class) {
                if (instance == null) {
                    instance = new RecordingRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 扫描器就绪时替换监听器并重新扫描。
     */
    public void applyCallback(VideoScanner.ScanListener callback) {
        // When the scanner is not ready, neither the listener nor the scan changes.
        if (VideoScanner.getInstance().isReady()) {
            VideoScanner.getInstance().setListener(callback);
            // Scanning again after swapping the listener means the new callback receives fresh
            // results.
            VideoScanner.getInstance().scan(); // 又走一遍
        }
    }

    public List<String> getTags() {
        return this.tags;
    }

    public Map<String, List<MediaEntity>> getGroupedFiles() {
        return this.groupedFiles;
    }

    public List<String> getFileNames() {
        return VideoScanner.getInstance().getDates();
    }

    public Map<String, List<MediaEntity>> getFileGroups() {
        return VideoScanner.getInstance().getVideosByDate();
    }

    public List<MediaEntity> getFileList() {
        return VideoScanner.getInstance().getVideos();
    }

    public List<MediaGroup> getRecordings() {
        return VideoScanner.getInstance().getFolders();
    }

    public boolean isInitialized() {
        return VideoScanner.getInstance().isReady();
    }

    public void reset() {
        // The listener is cleared before cancel, so the old callback is detached first.
        VideoScanner.getInstance().setListener(null);
        VideoScanner.getInstance().cancel();
    }

    public void setData(List<String> tags, Map<String, List<MediaEntity>> data) {
        this.tags = tags;
        this.groupedFiles = data;
    }

    public void addFile(MediaEntity file) {
        // The scanner receives the entity through updateVideo; this class keeps nothing.
        VideoScanner.getInstance().updateVideo(file);
    }
}
