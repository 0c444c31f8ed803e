/*
 * Trims a video to a time window on a worker thread by copying its compressed audio and video
 * samples from a MediaExtractor into a MediaMuxer, with no re-encoding. The muxer writes an MP4
 * temp file in the cache, which is then copied to the requested output. start2 stores the request
 * and launches cut(). cut() posts progress (what 0, a Float) and a result (what 1, a Boolean)
 * through a Handler, which passes them to the TrimListener. A static flag blocks a second trim
 * until the Handler has handled the result, and cancel() stops the copy loops and silences the
 * callbacks.
 */
package com.android.recorder.videoeditor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.FileUtils;
import com.lb.library.AppContext;
import com.lb.library.CancelFlag;
import com.lb.library.FileDirUtil;
import com.lb.library.IoUtils;
import com.lb.library.LogUtil;
import com.lb.library.ParseUtil;
import app.storage.FileCopier;
import app.storage.ScopedFile;
import app.storage.StorageManager2;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class VideoCutter {
    /**
     * Read by both copy loops, the save step and the Handler; nothing here clears it once set.
     */
    private final CancelFlag cancelToken = new CancelFlag();
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the VideoCutter, and listener callbacks run there rather than on the worker thread.
     */
    private final Handler handler = new CutHandler(this);
    /**
     * Static, so it is shared by every VideoCutter; set in start2 and cleared when the Handler
     * processes the result message.
     */
    private static boolean running;
    private String sourcePath;
    private long startMs;
    private long endMs;
    private String outputPath;
    private TrimListener listener;

    /**
     * Runs on the worker thread. The temp file is deleted in the finally block whatever happens,
     * and the result message is sent after that block, so it goes out even when an Exception is
     * caught.
     */
    private void cut() {
        File file = new File(outputPath);
        file.exists();
        boolean saveSuccess = false;
        // The temp name is the output's file name plus .tmp in the Trim cache folder, so outputs
        // with the same file name share this path.
        String tempPath = FileUtils.getCachePath("Trim") + file.getName() + ".tmp";
        ScopedFile tempFile = new ScopedFile(tempPath);
        FileDescriptor fileDescriptor = null;
        ParcelFileDescriptor fd = null;
        MediaExtractor extractor = null;
        MediaMuxer muxer = null;
        try {
            FileDirUtil.createFile(tempPath, true);
            extractor = new MediaExtractor();
            muxer = new MediaMuxer(tempPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            ScopedFile sourceFile = new ScopedFile(sourcePath);
            // Internal paths are opened directly; other locations go through the content resolver
            // with the DocumentFile's Uri, and the ParcelFileDescriptor is kept so the finally
            // block can close it.
            if (sourceFile.isInternal()) {
                extractor.setDataSource(sourcePath);
                // readMetadata puts the rotation value in the audio muxer index slot, which is
                // read back here as the orientation hint; a missing or unparsable rotation becomes
                // 0.
                MuxerIndices indices = readMetadata(sourcePath);
                muxer.setOrientationHint(indices.getAudioMuxerIndex());
            } else {
                DocumentFile dFile = sourceFile.getDocumentFile();
                fd = StorageManager2.getInstance().getContext().getContentResolver().
                        openFileDescriptor(dFile.getUri(), "rw");
                fileDescriptor = fd.getFileDescriptor();
                extractor.setDataSource(fileDescriptor);
                MuxerIndices indices = readMetadata(fileDescriptor);
                muxer.setOrientationHint(indices.getAudioMuxerIndex());
            }

            MuxerParams params = new MuxerParams();
            // Registers each audio or video track with the muxer, recording its extractor and
            // muxer indices; other MIME types are skipped. Each kept track's KEY_MAX_INPUT_SIZE
            // goes to updateBufferSize so that one shared buffer can hold every sample.
            for (int i = 0, trackCount = extractor.getTrackCount(); i < trackCount; i++) {
                final MediaFormat trackFormat = extractor.getTrackFormat(i);
                final String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    params.setAudioExtractorIndex(i);
                    params.setAudioMuxerIndex(muxer.addTrack(trackFormat));
                    params.updateBufferSize(trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    if (LogUtil.debugEnabled) {
                        Log.e("VideoCutter", params.toString());
                    }
                } else if (mime.startsWith("video/")) {
                    params.setVideoExtractorIndex(i);
                    params.setVideoMuxerIndex(muxer.addTrack(trackFormat));
                    params.updateBufferSize(trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    if (LogUtil.debugEnabled) {
                        Log.e("VideoCutter", params.toString());
                    }
                }
            }
            if (LogUtil.debugEnabled) {
                Log.e("VideoCutter", params.toString());
            }
            // Must come after every addTrack call, since the muxer accepts no tracks once started.
            muxer.start();
            final ByteBuffer buffer = ByteBuffer.allocate(params.getBufferSize());
            final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Times are in microseconds: startMs 2000 and endMs 5000 give startTime 2,000,000 and
            // trimTime 3,000,000. trimTime is fixed here, before startTime may move to a sync
            // sample.
            long startTime = startMs * 1000;
            long endTime = endMs * 1000;
            long trimTime = endTime - startTime;
            if (LogUtil.debugEnabled) {
                Log.e("VideoCutter", "startTime:" + startTime);
                Log.e("VideoCutter", "endTime:" + endTime);
            }

            if (params.isVideoReady()) {
                extractor.selectTrack(params.getVideoExtractorIndex());
                // Seeking to the closest sync sample makes the first written frame a keyframe, so
                // output can begin before startMs: with a keyframe at 1.5 s, a 2 s to 5 s request
                // yields 1.5 s to 4.5 s.
                extractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                // Audio later seeks to the sync sample that video actually starts from.
                if (extractor.getSampleTime() >= 0) {
                    startTime = extractor.getSampleTime();
                }
                // -1 means no sample written yet; output times are rebased so the first written
                // sample is at 0.
                bufferInfo.presentationTimeUs = -1;
                long lastPresentationTimeUs = -1;

                while (!cancelToken.isCancelled()) {
                    bufferInfo.offset = 0;
                    bufferInfo.size = extractor.readSampleData(buffer, bufferInfo.offset);
                    if (bufferInfo.size < 0) {
                        break;
                    }
                    bufferInfo.flags = extractor.getSampleFlags();
                    long presentationTimeUs = extractor.getSampleTime();
                    // Non-increasing source times are written 1 µs after the previous one, keeping
                    // output times strictly increasing. Source 1,000,000, 1,033,333, 1,033,333,
                    // 1,066,666 become 0, 33,333, 33,334, 66,667.
                    if (bufferInfo.presentationTimeUs == -1) {
                        bufferInfo.presentationTimeUs = 0;
                        lastPresentationTimeUs = presentationTimeUs;
                    } else if (presentationTimeUs <= lastPresentationTimeUs) {
                        bufferInfo.presentationTimeUs += 1;
                    } else {
                        bufferInfo.presentationTimeUs += (presentationTimeUs - lastPresentationTimeUs);
                        lastPresentationTimeUs = presentationTimeUs;
                    }
                    // Samples up to exactly trimTime are kept; the sample that ends the loop is
                    // not written.
                    if (bufferInfo.presentationTimeUs > trimTime) {
                        break;
                    }
                    muxer.writeSampleData(params.getVideoMuxerIndex(), buffer, bufferInfo);
                    extractor.advance();

                    // video covers the first 80% of the progress
                    final float raw = bufferInfo.presentationTimeUs * 0.8f / trimTime;
                    // Each written sample posts progress; at 1,500,000 of 3,000,000 µs this is
                    // 0.4.
                    handler.obtainMessage(0, androidx.core.math.MathUtils.clamp(raw, 0.0F, 1.0F)).sendToTarget();
                }
                // Unselected so the audio loop reads only audio samples from the same extractor.
                extractor.unselectTrack(params.getVideoExtractorIndex());
                if (LogUtil.debugEnabled) {
                    Log.e("VideoCutter", "视频部分完成");
                }
            }

            if (params.isAudioReady()) {
                extractor.selectTrack(params.getAudioExtractorIndex());
                // When video was copied, startTime is now its actual sync sample, so both tracks
                // begin near the same source time; audio is rebased to 0 on its own first sample.
                extractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                bufferInfo.presentationTimeUs = -1;
                long lastPresentationTimeUs = -1;
                while (!cancelToken.isCancelled()) {
                    bufferInfo.offset = 0;
                    bufferInfo.size = extractor.readSampleData(buffer, bufferInfo.offset);
                    if (bufferInfo.size < 0) {
                        break;
                    }
                    bufferInfo.flags = extractor.getSampleFlags();
                    long presentationTimeUs = extractor.getSampleTime();
                    if (bufferInfo.presentationTimeUs == -1) {
                        bufferInfo.presentationTimeUs = 0;
                        lastPresentationTimeUs = presentationTimeUs;
                    } else if (presentationTimeUs <= lastPresentationTimeUs) {
                        bufferInfo.presentationTimeUs += 1;
                    } else {
                        bufferInfo.presentationTimeUs += (presentationTimeUs - lastPresentationTimeUs);
                        lastPresentationTimeUs = presentationTimeUs;
                    }
                    if (bufferInfo.presentationTimeUs > trimTime) {
                        break;
                    }
                    muxer.writeSampleData(params.getAudioMuxerIndex(), buffer, bufferInfo);
                    extractor.advance();

                    // audio covers the remaining 20% of the progress
                    final float raw = 0.8f + bufferInfo.presentationTimeUs * 0.2f / trimTime;
                    // Audio covers 0.8 to 1.0, so 1,500,000 of 3,000,000 µs gives 0.9; with no
                    // video track, progress starts at 0.8.
                    handler.obtainMessage(0, androidx.core.math.MathUtils.clamp(raw, 0.0F, 1.0F)).sendToTarget();
                }
                extractor.unselectTrack(params.getAudioExtractorIndex());
                if (LogUtil.debugEnabled) {
                    Log.e("VideoCutter", "音频部分完成");
                }
            }
            // Finalizes the MP4 before the temp file's length is checked and copied.
            muxer.stop();
            if (LogUtil.debugEnabled) {
                Log.e("VideoCutter", "结束");
            }
            // Copies only when not cancelled and the muxer produced a non-empty file; otherwise
            // saveSuccess stays false.
            if (!cancelToken.isCancelled() && tempFile.exists() && tempFile.getFile().length() > 0) {
                ScopedFile destFile = new ScopedFile(outputPath);
                saveSuccess = FileCopier.copyFile(tempFile, destFile);
                if (saveSuccess) {
                    // Tells the media scanner about the new file; the scan result is only logged.
                    MediaScannerConnection.scanFile(AppContext.getInstance().getContext(),
                            new String[]{outputPath},
                            new String[]{"video/*"},
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.d("TAG", "onScanCompleted: path==" + path);
                                }
                            });
                }
                if (LogUtil.debugEnabled) {
                    Log.e("VideoCutter", "重命名:" + saveSuccess);
                }
            }
        } catch (Exception e) {
            LogUtil.error("VideoCutter", e);
        } finally {
            // The descriptor is closed after the extractor that reads it is released; the temp
            // file is removed whether or not the copy succeeded.
            releaseExtractor(extractor);
            IoUtils.closeQuietly(fd);
            releaseMuxer(muxer);
            tempFile.delete();
        }
        // This message also triggers the reset of running in the Handler.
        this.handler.obtainMessage(1, saveSuccess).sendToTarget();
    }

    /**
     * Takes a String path or a FileDescriptor; any other type sets no data source. Rotation,
     * duration, width and height are parsed with default 0 into the audio muxer, video muxer,
     * audio extractor and video extractor slots, in that order.
     */
    private static MuxerIndices readMetadata(Object obj) {
        MediaMetadataRetriever retriever = null;
        String audioMuxerIndex = null;
        String videoMuxerIndex = null;
        String audioExtractorIndex = null;
        String videoExtractorIndex = null;
        try {
            retriever = new MediaMetadataRetriever();
            if (obj instanceof FileDescriptor) {
                retriever.setDataSource((FileDescriptor) obj);
            } else if (obj instanceof String) {
                retriever.setDataSource((String) obj);
            }
            audioMuxerIndex = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            videoMuxerIndex = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            audioExtractorIndex = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoExtractorIndex = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (Exception e) {
            LogUtil.error("VideoCutter", e);
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e5) {
                    LogUtil.error("VideoCutter", e5);
                }
            }
        }
        MuxerIndices indices = new MuxerIndices();
        indices.setAudioExtractorIndex(ParseUtil.parseInt(audioExtractorIndex, 0));
        indices.setVideoExtractorIndex(ParseUtil.parseInt(videoExtractorIndex, 0));
        indices.setAudioMuxerIndex(ParseUtil.parseInt(audioMuxerIndex, 0));
        indices.setVideoMuxerIndex(ParseUtil.parseInt(videoMuxerIndex, 0));
        return indices;
    }

    /**
     * Reads the static flag, so it reports a trim by any VideoCutter.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Release failures are logged and swallowed so the rest of cut()'s finally block still runs.
     */
    private void releaseExtractor(MediaExtractor mediaExtractor) {
        if (mediaExtractor != null) {
            try {
                mediaExtractor.release();
            } catch (Exception e) {
                LogUtil.error("VideoCutter", e);
            }
        }

    }

    private void releaseMuxer(MediaMuxer mediaMuxer) {
        if (mediaMuxer != null) {
            try {
                mediaMuxer.release();
            } catch (Exception e) {
                LogUtil.error("VideoCutter", e);
            }
        }

    }

    /**
     * Only sets the flag: the loops stop at their next check, the copy is skipped, and the Handler
     * drops callbacks but still clears running.
     */
    public void cancel() {
        cancelToken.cancel();
    }

    /**
     * Returns silently while any trim runs, so a rejected request gets no callback. Otherwise
     * stores the request for cut() and runs it on a new Thread; startMs and endMs are
     * milliseconds.
     */
    public void start2(RecorderFile recorderfile, String outPutPath, long startMs, long endMs, TrimListener listener) {
        if (running) {
            return;
        }

        this.sourcePath = recorderfile.getPath();
        this.startMs = startMs;
        this.endMs = endMs;
        this.outputPath = outPutPath;
        this.listener = listener;
        running = true;
        new Thread() {
            public void run() {
                cut();
            }
        }.start();
    }

    /**
     * Holds the VideoCutter weakly; if it has been collected, messages are ignored.
     */
    private static class CutHandler extends Handler {
        private final WeakReference<VideoCutter> owner;

        CutHandler(VideoCutter container) {
            owner = new WeakReference<>(container);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final VideoCutter container = owner.get();
            if (container == null) {
                return;
            }
            // onSaveFinished receives outputPath on success and null on failure.
            switch (msg.what) {
                case 0:
                    if (!container.cancelToken.isCancelled()) {
                        if (container.listener != null) {
                            container.listener.onProgress((Float) msg.obj);
                        }
                    }
                    break;
                case 1:
                    if (!container.cancelToken.isCancelled()) {
                        if (container.listener != null) {
                            container.listener.onSaveFinished((Boolean) msg.obj ? container.outputPath : null);
                        }
                    }
                    // Done even when cancelled, which lets a new trim start.
                    container.listener = null;
                    running = false;
                    break;
            }
        }
    }
}
