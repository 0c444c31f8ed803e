/*
 * Gives one process-wide Handler bound to the main looper, created when the class loads, for
 * posting work to the UI thread.
 */
package com.lb.library;

import android.os.Handler;
import android.os.Looper;

/**
 * The shared Handler on the main looper.
 */
public final class MainHandler extends Handler {

    private static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Removes every pending callback and message posted to this handler, by any caller.
     */
    public void removeAllCallbacks() {
        // The null token is what makes removeCallbacksAndMessages match every entry.
        removeCallbacksAndMessages(null);
    }
}
