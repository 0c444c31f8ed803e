/*
 * Sets the contract for a recorder of a fixed width and height, and keeps wall-clock timing that
 * leaves out paused time. Callers mark start, pause and resume. getElapsedTime subtracts the
 * finished pauses and, while paused, the pause in progress. Example: start at 1000, pause at 5000,
 * resume at 7000, ask at 10000 gives 10000 − 1000 − 2000 = 7000.
 */
package com.android.recorder.capture;

import android.media.projection.MediaProjection;

import java.io.IOException;

public abstract class BaseRecorder {

    protected final int width;
    protected final int height;

    /**
     * A value of 0 means not started, and getElapsedTime then returns 0.
     */
    protected long startTime = 0L;
    protected long pauseStartTime = 0L;
    protected long pausedDuration = 0L;
    public RecordListener callback;

    public BaseRecorder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void prepare() throws IOException;

    public abstract void startRecording() throws IOException;

    public abstract void pauseRecording();

    public abstract void resumeRecording();

    public abstract void stopRecording();

    public abstract MediaProjection getMediaProjection2();

    public abstract boolean isRecording();

    public abstract boolean isPaused();

    public abstract void cancelRecording(); // 直接停

    public abstract void finish(); // 释放资源

    public abstract void release();

    public interface RecordListener {
        void onFinished();
    }

    // == 录制时长计算 ==
    public void markStarted() {
        startTime = System.currentTimeMillis();
    }

    public void markPaused() {
        pauseStartTime = System.currentTimeMillis();
    }

    public void markResumed() {
        // Must follow markPaused; otherwise pauseStartTime is 0 and the whole current time is
        // added.
        pausedDuration += System.currentTimeMillis() - pauseStartTime;
        pauseStartTime = 0L;
    }

    public void resetTiming() {
        startTime = 0L;
        pauseStartTime = 0L;
        pausedDuration = 0L;
    }

    public long getElapsedTime() {
        if (startTime == 0L) return 0L;
        long now = System.currentTimeMillis();
        if (pauseStartTime != 0L) {
            // 暂停中：还要减去本次暂停已过的时长
            return now - startTime - (pausedDuration + (now - pauseStartTime));
        }
        return System.currentTimeMillis() - startTime - pausedDuration;
    }

    public void setCallback(RecordListener callback) {
        this.callback = callback;
    }

}
