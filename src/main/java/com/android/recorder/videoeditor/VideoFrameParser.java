/*
 * Pulls still frames and basic metadata from a video file through one cached
 * MediaMetadataRetriever, which is reused while calls keep naming the same path. getFrame and
 * extractMetadata both get it from openRetriever, which replaces it when the file path changes.
 * All of them, and release, hold the same lock, so a retriever is never read and replaced at the
 * same time. release frees the native retriever and forces the next call to open a new one.
 */
package com.android.recorder.videoeditor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.android.recorder.model.entity.RecorderFile;
import com.lb.library.LogUtil;
import com.lb.library.ParseUtil;
import com.lb.library.StringUtils;

public class VideoFrameParser {
    /**
     * Guards both path and retriever. synchronized is reentrant, so openRetriever and release can
     * take it again from inside getFrame.
     */
    private final Object lock = new Object();
    private String path;
    private MediaMetadataRetriever retriever;

    private MediaMetadataRetriever openRetriever(RecorderFile file) {
        synchronized (lock) {
            // A new retriever is made when none exists or the path differs, for example after
            // release or when the caller switches to another recording.
            if (retriever == null || !StringUtils.isEqual(file.getPath(), path)) {
                release();
                try {
                    path = file.getPath();
                    retriever = new MediaMetadataRetriever();
                    // If setDataSource throws, the error is logged and the new instance stays
                    // cached under the new path. Null comes back only if construction itself
                    // failed after release.
                    retriever.setDataSource(path);
                } catch (Exception | OutOfMemoryError e) {
                    LogUtil.error("VideoFrameParser", e);
                }
            }
            return retriever;
        }
    }

    public Bitmap getFrame(RecorderFile file, int displayFrame, int params, int widthMax) {
        synchronized (lock) {
            MediaMetadataRetriever retriever = openRetriever(file);
            if (retriever != null) {
                try {
                    Bitmap frame;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        // The time is in microseconds, so a displayFrame of 2500 ms becomes
                        // 2,500,001 µs, and CLOSEST_SYNC takes the sync frame nearest that time.
                        // params and widthMax are passed as the target width and height bounds, in
                        // that order.
                        frame = retriever.getScaledFrameAtTime(displayFrame * 1000L + 1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, params, widthMax);
                    } else {
                        // Below API 27 the frame comes back at its full decoded size, and the two
                        // size arguments are not used.
                        frame = retriever.getFrameAtTime(displayFrame * 1000L + 1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                    return frame;
                } catch (Exception | OutOfMemoryError e) {
                    LogUtil.error("VideoFrameParser", e);
                }
            }
            return null;
        }
    }

    public int[] extractMetadata(RecorderFile file) {
        String heightText = null;
        String widthText = null;
        String durationText = null;
        String rotationText = null;
        synchronized (lock) {
            MediaMetadataRetriever retriever = openRetriever(file);
            if (retriever != null) {
                try {
                    widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    rotationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                } catch (Exception e) {
                    LogUtil.error("VideoFrameParser", e);
                }
            }
        }
        // Parsing happens outside the lock. The result is always width, height, duration in ms and
        // rotation, in that order, with 0 for any value that is missing or not a number.
        return new int[]{ParseUtil.parseInt(widthText, 0), ParseUtil.parseInt(heightText, 0), ParseUtil.parseInt(durationText, 0), ParseUtil.parseInt(rotationText, 0)};
    }

    public void release() {
        synchronized (lock) {
            try {
                if (retriever != null) {
                    retriever.release();
                }
            } catch (Exception e) {
                LogUtil.error("VideoFrameParser", e);
            } finally {
                // Clearing the field in finally means the next openRetriever builds a new
                // retriever, even if release threw.
                retriever = null;
            }
        }
    }
}
