/*
 * Formats a millisecond duration as text with a SimpleDateFormat pattern.
 */
package com.prisario.ffmpegtrimlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Duration formatting.
 */
public class TimeUtils {

    /**
     * A duration in milliseconds in the given SimpleDateFormat pattern, e.g. "mm:ss.S".
     */
    public static String format(long ms, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // UTC, so the count is read as a plain duration with no zone offset. Fields larger than
        // the pattern's largest are dropped: 3,723,000 ms with "mm:ss" gives "02:03".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }
}
