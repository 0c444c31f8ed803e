package com.prisario.ffmpegtrimlib.ffmpeg;

import java.util.List;

/**
 * Stand-in for the FFmpeg service library's concat task: the pieces to cut and join, in order,
 * into outPath. The joined file is written in tempDataPath first and moved to outPath when
 * complete (the caller deletes tempDataPath afterwards). See FfmpegServiceWrapper.
 */
public class ConcatTask {
    private String tempDataPath;
    private String outPath;
    private List<VideoCut> videoCuts;

    public String getTempDataPath() {
        return tempDataPath;
    }

    public void setTempDataPath(String tempDataPath) {
        this.tempDataPath = tempDataPath;
    }

    public String getOutPath() {
        return outPath;
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }

    public List<VideoCut> getVideoCuts() {
        return videoCuts;
    }

    public void setVideoCuts(List<VideoCut> videoCuts) {
        this.videoCuts = videoCuts;
    }

    /**
     * One piece: durationMs from startMs of the file at path; startMs -1 takes the whole file.
     */
    public static class VideoCut {
        private final String path;
        private final long startMs;
        private final long durationMs;

        public VideoCut(String path, long startMs, long durationMs) {
            this.path = path;
            this.startMs = startMs;
            this.durationMs = durationMs;
        }

        public String getPath() {
            return path;
        }

        public long getStartMs() {
            return startMs;
        }

        public long getDurationMs() {
            return durationMs;
        }
    }
}
