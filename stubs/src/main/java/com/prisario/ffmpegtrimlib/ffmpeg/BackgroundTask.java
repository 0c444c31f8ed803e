package com.prisario.ffmpegtrimlib.ffmpeg;

/**
 * Stand-in for the FFmpeg service library's task: one FFmpeg command line (as built by
 * VideoEditManager) and its kind. See FfmpegServiceWrapper for what runs it.
 */
public class BackgroundTask {
    private final String[] command;
    private final FfmpegTaskType taskType;

    public BackgroundTask(String[] command, FfmpegTaskType taskType) {
        this.command = command;
        this.taskType = taskType;
    }

    public String[] getCommand() {
        return command;
    }
}
