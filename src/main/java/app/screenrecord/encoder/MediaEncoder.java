/*
 * Base for encoders that push data into a MediaCodec and write the encoded output to a shared
 * MediaMuxerWrapper. Each instance runs its own loop on the thread pool. Producer threads call
 * feedEncoder and then notifyFrameAvailable, which counts a pending frame and wakes the loop to
 * drain output into the muxer. lock guards the pending count and the start and stop handshakes. On
 * stop, the loop drains, sends end of stream, drains the last output and releases codec and muxer.
 * Timestamps come from a wall clock minus paused time and never go backwards.
 */
package app.screenrecord.encoder;

import android.media.MediaCodec;

import com.lb.library.LogUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import prisario.util.MediaThreadPool;

public abstract class MediaEncoder implements Runnable {
    /**
     * Held weakly; each use checks for null and skips its work if the muxer is gone.
     */
    protected final WeakReference<MediaMuxerWrapper> muxerRef;
    /**
     * Monitor for pendingFrameCount and for the constructor, start and stop handshakes with run.
     */
    protected final Object lock;
    /**
     * Total time spent paused, subtracted from elapsed time in getPresentationTimeUs.
     */
    private final AtomicLong pausedDurationNs;
    public final String tag;
    protected EncoderListener listener;
    protected MediaCodec codec;
    protected volatile boolean recording, stopped, paused, stopRequested;
    /**
     * Once endOfStreamSent is set, feedEncoder ignores all later input and notifyFrameAvailable
     * stops counting frames.
     */
    protected boolean prepared, endOfStreamSent, muxerStarted;
    protected int trackIndex;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Frames fed but not yet drained; run takes one per drain pass.
     */
    private int pendingFrameCount;
    /**
     * lastPresentationTimeUs is the timestamp last written to the muxer and keeps later times from
     * going below it.
     */
    private long startTimeNs, pauseTimeNs, lastPresentationTimeUs;

    /**
     * Registers with the muxer, starts run on the pool, then waits on lock until run signals it
     * has begun. Holding lock while submitting means run's notify cannot come before this wait,
     * since run first needs the lock.
     */
    public MediaEncoder(final MediaMuxerWrapper muxer) {
        tag = "SampleRecord";
        lock = new Object();
        prepared = false;
        paused = false;
        stopRequested = false;
        startTimeNs = 0;
        pauseTimeNs = 0;
        pausedDurationNs = new AtomicLong();
        lastPresentationTimeUs = 0;
        Objects.requireNonNull(muxer, "MediaMuxerWrapper is null");
        muxerRef = new WeakReference<>(muxer);
        muxer.addEncoder(this);
        synchronized (lock) {
            bufferInfo = new MediaCodec.BufferInfo();
            MediaThreadPool.getExecutor().execute(this);
            try {
                logDebug("线程启动等待...");
                lock.wait();
                logDebug("线程启动完成");
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Writes encoded buffers to the muxer until recording ends, the end-of-stream buffer appears,
     * or the codec has nothing more to give. Returns at once while paused or not prepared.
     */
    protected void drainEncoder() {
        if (codec == null) {
            return;
        }
        if (!prepared || paused) {
            return;
        }
        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        final MediaMuxerWrapper muxer = this.muxerRef.get();
        if (muxer == null) {
            logInfo("Muxer is unexpectedly null");
            return;
        }
        int noDataCount = 0;
        while (recording) {
            // Waits up to 10 ms for output.
            final int encoderOutputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 10000L);
            if (encoderOutputBufferIndex < 0 && paused) {
                logDebug("保存数据时无数据且暂停时结束drain循环");
                break;
            }
            if (encoderOutputBufferIndex >= 0) {
                final ByteBuffer encodedData = encoderOutputBuffers[encoderOutputBufferIndex];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderOutputBufferIndex + " was null");
                }
                // Codec config data is not written as a sample; its size is set to 0 so the write
                // below is skipped.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    logDebug("BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("drain:muxer hasn't started");
                    }
                    // The codec's own timestamp is replaced by the elapsed-time clock, which never
                    // goes below the last written sample.
                    bufferInfo.presentationTimeUs = getPresentationTimeUs();
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                    noDataCount = 0;
                }
                codec.releaseOutputBuffer(encoderOutputBufferIndex, false);
                // End-of-stream output clears recording, which also ends feedEncoder's loop and
                // this one.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    recording = false;
                    break;
                }
            } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                logDebug("INFO_OUTPUT_BUFFERS_CHANGED");
                // The cached buffer array must be fetched again after this signal.
                encoderOutputBuffers = codec.getOutputBuffers();
            } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                logDebug("INFO_OUTPUT_FORMAT_CHANGED");
                // The track is added on the first format change; a second change throws, and data
                // arriving before it throws above.
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                trackIndex = muxer.addTrack(codec.getOutputFormat());
                muxerStarted = true;
                // If start does not begin the muxer at once, this waits on the muxer's monitor in
                // 100 ms steps until it reports started. It gives up early if this encoder is
                // stopped, and an interrupt ends the drain.
                if (!muxer.start()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted()) {
                            try {
                                muxer.wait(100L);
                                if (stopped) {
                                    logDebug("MediaMuxer 结束等待启动");
                                    break;
                                }
                            } catch (final InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            } else if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Before end of stream, six timeouts with no data written in between (about 60 ms)
                // end the pass. After end of stream, timeouts are not counted, and polling
                // continues until the end-of-stream buffer appears.
                if (!endOfStreamSent) {
                    noDataCount++;
                    if (noDataCount > 5) {
                        break;
                    }
                }
            } else {
                logInfo("Unexpected result from encoder, dequeueOutputBuffer : " + encoderOutputBufferIndex);
            }
        }
    }

    /**
     * Any exception is logged and reported through muxer.onEncoderError instead of ending the
     * encoder thread.
     */
    protected void drainEncoderSafely() {
        try {
            drainEncoder();
        } catch (Exception e) {
            logError(e);
            final MediaMuxerWrapper muxer = this.muxerRef.get();
            if (muxer != null) {
                muxer.onEncoderError();
            }
        }
    }

    /**
     * Copies the buffer's remaining bytes into one codec input buffer and queues length bytes at
     * the given time. length of 0 or less means end of stream: it is accepted even after stop, is
     * queued empty with the end flag, and sets endOfStreamSent. Retries in 10 ms steps until an
     * input buffer frees up or the flags change.
     */
    protected void feedEncoder(ByteBuffer buffer, int length, long presentationTimeUs) {
        if (codec == null) return;
        if (!prepared || paused || !recording || (stopped && length > 0) || endOfStreamSent) return;
        ByteBuffer[] encoderInputBuffers = codec.getInputBuffers();
        int inputBufferId;
        while (recording && (!stopped || length <= 0) && !endOfStreamSent) {
            inputBufferId = codec.dequeueInputBuffer(10000L);
            if (inputBufferId >= 0) {
                final ByteBuffer inputBuffer = encoderInputBuffers[inputBufferId];
                inputBuffer.clear();
                // A null buffer is used for end of stream and leaves the input empty.
                if (buffer != null) {
                    inputBuffer.put(buffer);
                }
                if (length <= 0) {
                    logDebug("Send BUFFER_FLAG_END_OF_STREAM");
                    endOfStreamSent = true;
                    codec.queueInputBuffer(inputBufferId, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    codec.queueInputBuffer(inputBufferId, 0, length, presentationTimeUs, 0);
                }
                break;
            } else if (inputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                logDebug("Wait for MediaCodec encoder is ready to encode");
            }
        }

    }

    /**
     * Same error handling as drainEncoderSafely.
     */
    protected void feedEncoderSafely(ByteBuffer buffer, int lengthBytes, long presentationTimeUs) {
        try {
            feedEncoder(buffer, lengthBytes, presentationTimeUs);
        } catch (Exception e) {
            logError(e);
            final MediaMuxerWrapper muxer = this.muxerRef.get();
            if (muxer != null) {
                muxer.onEncoderError();
            }
        }
    }

    /**
     * Dropped when not prepared, paused, stopped, not recording or after end of stream.
     */
    public void notifyFrameAvailable() {
        synchronized (lock) {
            if (!prepared || paused) return;
            if (!recording || stopped || endOfStreamSent) {
                return;
            }
            pendingFrameCount++;
            lock.notifyAll();
        }
    }

    /**
     * Microseconds since startRecording minus paused time: 5 s elapsed with 2 s paused gives
     * 3,000,000. Never less than the last written timestamp.
     */
    protected long getPresentationTimeUs() {
        long nowUs = (System.nanoTime() - startTimeNs - pausedDurationNs.get()) / 1000L;
        return Math.max(nowUs, lastPresentationTimeUs);
    }


    public void logDebug(String message) {
        if (LogUtil.debugEnabled) {
            LogUtil.debug(tag, this.getClass().getSimpleName() + " " + message);
        }
    }

    public void logError(Exception exception) {
        if (LogUtil.debugEnabled) {
            LogUtil.error(tag, exception);
        }
    }

    public void logInfo(String message) {
        if (LogUtil.debugEnabled) {
            LogUtil.info(tag, this.getClass().getSimpleName() + " " + message);
        }
    }

    /**
     * While paused, feeding and draining are skipped; the pause start is kept so resumeRecording
     * can add the gap to pausedDurationNs.
     */
    void pauseRecording() {
        logDebug("pauseRecording");
        paused = true;
        pauseTimeNs = System.nanoTime();
    }

    abstract void prepare() throws IOException;

    /**
     * Stops and frees the codec, then stops the muxer only if this encoder added a track to it.
     * Failures are logged and do not skip the remaining steps.
     */
    protected void release() {
        logDebug("Media Encoder release:");
        recording = false;
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
                codec = null;
            } catch (Exception e) {
                logDebug("Media Encoder failed releasing MediaCodec");
                logError(e);
            }
        }
        if (muxerStarted) {
            final MediaMuxerWrapper muxer = muxerRef != null ? muxerRef.get() : null;
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    logDebug("Media Encoder failed stopping muxer");
                    logError(e);
                }
            }
        }
        bufferInfo = null;
    }

    /**
     * Expects an earlier pauseRecording, since the gap is measured from pauseTimeNs.
     */
    void resumeRecording() {
        logDebug("resumeRecording");
        paused = false;
        pausedDurationNs.addAndGet(System.nanoTime() - pauseTimeNs);
    }


    public void setListener(EncoderListener listener) {
        this.listener = listener;
    }

    /**
     * End of stream is a zero-length feed, which feedEncoder queues with the end flag.
     */
    protected void sendEndOfStream() {
        logDebug("Sending EOS to encoder");
        feedEncoderSafely(null, 0, getPresentationTimeUs());
    }

    /**
     * Resets the clock and pause totals so timestamps start near 0, then wakes threads waiting on
     * lock.
     */
    void startRecording() {
        logDebug("startRecording");
        synchronized (lock) {
            paused = false;
            recording = true;
            stopped = false;
            startTimeNs = System.nanoTime();
            pauseTimeNs = 0;
            pausedDurationNs.set(0);
            lock.notifyAll();
        }
    }

    /**
     * Marks stopped so run takes its shutdown path; before prepare completes, stopRequested is
     * also set. paused is cleared so the final drain and end-of-stream feed are not skipped.
     */
    void stopRecording() {
        logDebug("stopRecording");
        synchronized (lock) {
            if (recording || !stopped) {
                paused = false;
                stopped = true;
            }
            if (!prepared) {
                stopRequested = true;
            }
            lock.notifyAll();
        }
    }

    /**
     * Signals the constructor first. The loop then either shuts down on a stop request, drains
     * once per pending frame, or waits on lock.
     */
    @Override
    public void run() {
        logInfo("ExecutorFactoryAlex 启动 = " + Thread.currentThread().getName());
        synchronized (lock) {
            stopped = false;
            pendingFrameCount = 0;
            lock.notify();
        }
        for (; ; ) {
            final boolean shouldStop;
            final boolean hasPendingFrame;
            synchronized (lock) {
                // Flags and one pending frame are taken under lock; the wait below rechecks them,
                // so a notify arriving in between is not lost.
                shouldStop = stopped || stopRequested;
                hasPendingFrame = pendingFrameCount > 0;
                if (hasPendingFrame) pendingFrameCount--;
            }
            if (shouldStop) {
                logDebug("停止录制");
                // The second drain collects output up to the end-of-stream buffer queued by
                // sendEndOfStream.
                drainEncoderSafely();
                sendEndOfStream();
                drainEncoderSafely();
                release();
                break;
            }
            if (hasPendingFrame) {
                drainEncoderSafely();
            } else {
                synchronized (lock) {
                    try {
                        logDebug("录制等待...");
                        if (!stopped && !stopRequested && pendingFrameCount == 0) {
                            lock.wait();
                        }
                        logDebug("取消录制等待");
                    } catch (final InterruptedException e) {
                        break;
                    }
                }
            }
        }

        logDebug("Encoder thread exiting");
        // onReleased runs on this thread after the loop ends; stopped and recording are set last.
        if (listener != null) {
            listener.onReleased(this);
        }
        synchronized (lock) {
            stopped = true;
            recording = false;
        }
        logInfo("ExecutorFactoryAlex 结束 = " + Thread.currentThread().getName());
    }

    public interface EncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onReleased(MediaEncoder encoder);
    }
}
