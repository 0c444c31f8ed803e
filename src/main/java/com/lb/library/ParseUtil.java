/*
 * Parses ints leniently, substituting a default.
 */
package com.lb.library;

public final class ParseUtil {

    private ParseUtil() {
    }

    /**
     * Parses a decimal int, returning def when the text is null or not a number.
     */
    public static int parseInt(String text, int def) {
        try {
            // Overflow such as "2147483648" and text with spaces also throw here and give def.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
