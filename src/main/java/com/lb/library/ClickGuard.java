/*
 * A static gate that allows one click per 500 ms across the whole app.
 */
package com.lb.library;

import android.os.SystemClock;

/**
 * Debounces clicks with one timestamp shared by all callers.
 */
public final class ClickGuard {

    private static final long INTERVAL_MS = 500;

    /** Starts one interval before time 0, so the first call is always allowed. */
    private static long lastAllowedTime = -INTERVAL_MS;

    private ClickGuard() {
    }

    /**
     * Returns true, and records the time, when at least 500 ms have passed since the last allowed
     * call; otherwise returns false.
     */
    public static boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so wall-clock changes don't matter; with the last allowed
        // time 1000, now 1400 is refused, while now 1500 is allowed and recorded.
        if (now - lastAllowedTime >= INTERVAL_MS) {
            lastAllowedTime = now;
            return true;
        }
        return false;
    }
}
