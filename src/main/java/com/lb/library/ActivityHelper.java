/*
 * Holds one static hook with an empty body, so calling prepare never does anything.
 */
package com.lb.library;

import android.app.Activity;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * Called in every activity's onCreate. It has nothing to do: the activity is already tracked
     * by {@link AppContext}.
     */
    public static void prepare(Activity activity) {
    }
}
