package com.prisario.ffmpegtrimlib.ffmpeg;

import java.util.Locale;

/**
 * Stand-in for the FFmpeg service library's command builder (the native FFmpeg binary is not
 * served). It builds the same FFmpeg command lines; FfmpegServiceWrapper carries out exactly these
 * forms with the platform's and served libraries' classes (MP4, MP3 and GIF). The trailing flag
 * and listener of cutVideo and videoBitResolution are not used.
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

    /**
     * ffmpeg -y -ss S -t D -i in -vn -acodec libmp3lame out: the audio of durationMs from startMs,
     * encoded as MP3.
     */
    public static String[] videoToMp3(String inPath, String outPath, long startMs, long durationMs) {
        return new String[]{"-y", "-ss", toSeconds(startMs), "-t", toSeconds(durationMs), "-i", inPath, "-vn", "-acodec", "libmp3lame", outPath};
    }

    /**
     * ffmpeg -y -ss S -t D -i in -vf fps=F,scale=W:-2 -loop 0 out: durationMs from startMs as an
     * endlessly looping animated GIF of fps frames a second, width pixels wide.
     */
    public static String[] videoToGif(String inPath, String outPath, long startMs, long durationMs, int fps, int width) {
        return new String[]{"-y", "-ss", toSeconds(startMs), "-t", toSeconds(durationMs), "-i", inPath, "-vf", "fps=" + fps + ",scale=" + width + ":-2", "-loop", "0", outPath};
    }

    static String toSeconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    static long toMs(String seconds) {
        return Math.round(Double.parseDouble(seconds) * 1000);
    }
}
