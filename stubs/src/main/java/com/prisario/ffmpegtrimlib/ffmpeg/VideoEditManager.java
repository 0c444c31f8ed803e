package com.prisario.ffmpegtrimlib.ffmpeg;

import java.util.Locale;

/**
 * Stand-in for the FFmpeg service library's command builder (the native FFmpeg binary is not
 * served). It builds the same FFmpeg command lines; FfmpegServiceWrapper carries out exactly these
 * two forms with the platform's and a served MP4 library's classes. The trailing flag and listener
 * of both builders are not used.
 */
public class VideoEditManager {

    /**
     * ffmpeg -y -ss S -t D -i in -c copy out: durationMs from startMs, without re-encoding.
     */
    public static String[] cutVideo(String inPath, String outPath, long startMs, long durationMs, boolean flag, Object listener) {
        return new String[]{"-y", "-ss", toSeconds(startMs), "-t", toSeconds(durationMs), "-i", inPath, "-c", "copy", outPath};
    }

    /**
     * ffmpeg -y -i in -b:v Nk -s WxH -c:a copy out: re-encodes the video at bitrateKbps kbit/s and
     * size[0] x size[1], keeping the audio.
     */
    public static String[] videoBitResolution(String inPath, String outPath, long bitrateKbps, int[] size, boolean flag, Object listener) {
        return new String[]{"-y", "-i", inPath, "-b:v", bitrateKbps + "k", "-s", size[0] + "x" + size[1], "-c:a", "copy", outPath};
    }

    static String toSeconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    static long toMs(String seconds) {
        return Math.round(Double.parseDouble(seconds) * 1000);
    }
}
