package app.screenrecord.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One MP4 MediaMuxer shared by the video and audio encoders. The muxer starts once every encoder
 * has added its track, and stops after the last of them has stopped. The recording-level calls
 * (prepare, startRecording, pause/resume, stopRecording) are passed on to every encoder.
 */
public class MediaMuxerWrapper {
    private final MediaMuxer mediaMuxer;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private MuxerListener muxerListener;
    private int startedCount;
    private int stoppedCount;
    private boolean started;
    private boolean released;
    private boolean error;

    public MediaMuxerWrapper(String path) throws IOException {
        mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public MediaMuxerWrapper(FileDescriptor fd) throws IOException {
        mediaMuxer = new MediaMuxer(fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void setMuxerListener(MuxerListener muxerListener) {
        this.muxerListener = muxerListener;
    }

    synchronized void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    private synchronized List<MediaEncoder> getEncoders() {
        return new ArrayList<>(encoders);
    }

    // ---- recording level (SurfaceRecordEngine) ----

    public void prepare() throws IOException {
        for (MediaEncoder encoder : getEncoders()) {
            encoder.prepare();
        }
    }

    public void startRecording() {
        for (MediaEncoder encoder : getEncoders()) {
            encoder.startRecording();
        }
    }

    public void pauseRecording() {
        for (MediaEncoder encoder : getEncoders()) {
            encoder.pauseRecording();
        }
    }

    public void resumeRecording() {
        for (MediaEncoder encoder : getEncoders()) {
            encoder.resumeRecording();
        }
    }

    public void stopRecording() {
        for (MediaEncoder encoder : getEncoders()) {
            encoder.stopRecording();
        }
    }

    // ---- muxer level (MediaEncoder) ----

    synchronized int addTrack(MediaFormat format) {
        if (started) {
            throw new IllegalStateException("muxer already started");
        }
        return mediaMuxer.addTrack(format);
    }

    /**
     * Called by each encoder after adding its track. The muxer starts with the last one, and the
     * listener hears of it then.
     */
    synchronized boolean start() {
        startedCount++;
        if (!started && startedCount >= encoders.size()) {
            mediaMuxer.start();
            started = true;
            notifyAll();
            if (muxerListener != null) {
                muxerListener.onFinished();
            }
        }
        return started;
    }

    synchronized boolean isStarted() {
        return started;
    }

    /**
     * Called by each encoder that added a track, when it is released. The muxer is stopped and
     * released after the last of them.
     */
    synchronized void stop() {
        stoppedCount++;
        if (stoppedCount >= startedCount && !released) {
            released = true;
            try {
                if (started) {
                    mediaMuxer.stop();
                }
            } finally {
                started = false;
                mediaMuxer.release();
            }
        }
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (started) {
            mediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }

    /**
     * An encoder failed: every encoder is stopped, which ends the recording with what was written.
     */
    void onEncoderError() {
        synchronized (this) {
            if (error) {
                return;
            }
            error = true;
        }
        stopRecording();
    }

    public interface MuxerListener {
        void onFinished();
    }
}
