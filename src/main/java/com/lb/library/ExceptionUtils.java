/*
 * Turns a throwable into the printed stack trace text that android.util.Log produces.
 */
package com.lb.library;

import android.util.Log;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * Returns the stack trace as text, or "" for null.
     */
    public static String getString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
