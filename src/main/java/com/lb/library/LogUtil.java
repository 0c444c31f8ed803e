/*
 * Routes the four log levels to android.util.Log, and each call checks the static switch at the
 * moment it runs.
 */
package com.lb.library;

import android.util.Log;

/**
 * Wraps android.util.Log. Nothing is logged unless {@link #debugEnabled} is true.
 */
public final class LogUtil {

    /** The one switch for logging and debug-only code; off by default. */
    public static boolean debugEnabled = false;

    private LogUtil() {
    }

    /**
     * Setting the switch at runtime takes effect at once; the caller still builds the message even
     * when nothing is logged.
     */
    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (debugEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Logs the throwable with its stack trace.
     */
    public static void error(String tag, Throwable throwable) {
        if (debugEnabled) {
            // The trace is turned into text and sent as the message body.
            Log.e(tag, Log.getStackTraceString(throwable));
        }
    }
}
