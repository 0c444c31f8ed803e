/*
 * Formats a millisecond count as a clock-style duration.
 */
package com.lb.library;

import java.util.Locale;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Formats milliseconds as "HH:mm:ss.SSS".
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        // 3723456 ms gives 01:02:03.456; hours do not wrap, so 90000000 gives 25:00:00.000.
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                seconds / 3600, seconds / 60 % 60, seconds % 60, ms % 1000);
    }
}
