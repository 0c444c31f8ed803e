/*
 * Compares strings null-safely by delegating to TextUtils.equals.
 */
package com.lb.library;

import android.text.TextUtils;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True when both are null or both hold the same characters.
     */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
