package com.prisario.ffmpegtrimlib.ffmpeg;

/**
 * Stand-in for the FFmpeg service library's task kinds (the native FFmpeg binary is not served);
 * see FfmpegServiceWrapper.
 */
public enum FfmpegTaskType {
    COMMON_TASK
}
