/*
 * Parses longs leniently, substituting a default.
 */
package com.lb.library;

public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * Parses a decimal long, returning def when the text is null or not a number.
     */
    public static long parseLong(String text, long def) {
        try {
            // Out-of-range text such as "9223372036854775808" also throws, as does text with
            // spaces, and both give def.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
