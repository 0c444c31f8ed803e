/*
 * Media helpers: bitrate and file-size estimates built on a rounding division, mm:ss duration
 * text, a check for a video track in a file, and a name made from the current time. scaleFactor
 * feeds estimateFileSize, and both pass through divideToFloat, which returns 0 for a zero divisor
 * instead of throwing.
 */
package com.android.recorder.settings;

import android.media.MediaExtractor;

import com.prisario.ffmpegtrimlib.util.ObjectUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class MediaUtils {

    /**
     * Computes bitrate × targetShortSide² / sourceShortSide². 100, 1000, 2000 gives 400. Rounded up
     * to one decimal, then truncated by the cast.
     */
    public static long scaleFactor(long bitrate, long sourceShortSide, long targetShortSide) {
        return (long) divideToFloat(bitrate * targetShortSide * targetShortSide, sourceShortSide * sourceShortSide);
    }

    /**
     * Scaled value × durationMs / 8000. A scale of 400 with durationMs = 16000 gives 800.
     */
    public static long estimateFileSize(long bitrate, long sourceShortSide, long targetShortSide, long durationMs) {
        // Dividing by 8000 turns bits per second times milliseconds into bytes (8 bits per byte,
        // 1000 ms per second), assuming the bitrate is in bits per second.
        return (long) divideToFloat(scaleFactor(bitrate, sourceShortSide, targetShortSide) * durationMs, 8000);
    }

    /**
     * Truncates to whole seconds and never wraps into hours, so 3,725,000 ms gives "62:05".
     */
    public static String formatDuration(long millis) {
        int time = (int) (millis / 1000);
        int minute = time / 60;
        int second = time % 60;
        String minuteString = minute < 10 ? "0" + minute : minute + "";
        String secondString = second < 10 ? "0" + second : second + "";
        return minuteString + ":" + secondString;
    }

    /**
     * An empty path returns false without opening anything; otherwise the result is true as soon
     * as any track's MIME type starts with "video/".
     */
    public static boolean isVideoFile(String path) {
        if (ObjectUtils.isEmpty(path)) {
            return false;
        }
        boolean flag = false;
        MediaExtractor mediaExtractor = null;
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(path);
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                if (mediaExtractor.getTrackFormat(i).getString("mime").startsWith("video/")) {
                    flag = true;
                    break;
                }
            }
        } catch (IOException e) {
            // Unreadable source is treated as not a video
        } finally {
            // Release runs on both the success path and the IOException path.
            if (mediaExtractor != null) {
                try {
                    mediaExtractor.release();
                } catch (Exception e) {
                    // Ignore failures while releasing
                }
            }
        }
        return flag;
    }

    /**
     * Both values go through BigDecimal for an exact quotient; scale 1 with RoundingMode.UP rounds
     * away from zero, so 10/3 gives 3.4 and -10/3 gives -3.4.
     */
    public static float divideToFloat(long x, long y) {
        if (y == 0) {
            return 0.f;
        }
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(x));
        BigDecimal bigDecimal2 = new BigDecimal(String.valueOf(y));
        return bigDecimal.divide(bigDecimal2, 1, RoundingMode.UP).floatValue();
    }

    public static String createTimestampName() {
        return TimeFormat.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
    }
}
