/*
 * Holds three long times (total, pause and start) as a plain mutable object, with no checks and no
 * logic between them.
 */
package com.android.recorder.settings;

public class StorageInfo {
    /**
     * All three times start at 0 until their setters are called.
     */
    private long totalTime;
    private long pauseTime;
    private long startTime;

    public long getPauseTime() {
        return pauseTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
