package com.android.recorder.settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormat {
    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern in the default time zone, e.g.
     * "yyyyMMdd_HHmmss" for file names or "mm:ss" for a duration under one hour.
     */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String padTwoDigits(long value) {
        // Negative values and values of 10 or more are not padded.
        return (value < 0L || value >= 10L) ? "" + value : "0" + value;
    }

    /**
     * Hours appear only when non-zero: 3725 gives "01:02:05", 125 gives "02:05". 100 hours or more
     * is capped at "99:59:59".
     */
    public static String formatDuration(long totalSeconds) {
        if (totalSeconds <= 0L) {
            return "00:00";
        }

        long hours = (totalSeconds / 60L / 60L);

        if (hours > 99L) {
            return "99:59:59";
        }

        long rest = totalSeconds - hours * 60L * 60L;
        long minutes = rest / 60L;
        long seconds = rest - minutes * 60L;
        StringBuilder textDuration = new StringBuilder();

        if (hours != 0L) {
            textDuration.append(padTwoDigits(hours)).append(":");
        }

        textDuration.append(padTwoDigits(minutes)).append(":");
        textDuration.append(padTwoDigits(seconds));

        return textDuration.toString();
    }
}
