/*
 * Holds one shared fade helper for two views that take turns in the same place.
 */
package com.prisario.photoeditor.utils;

import android.view.View;

/**
 * Small view animations the editor panels share.
 */
public final class AnimUtils {
    /**
     * Fade length in milliseconds.
     */
    private static final long DURATION = 200;

    private AnimUtils() {
    }

    /**
     * Switches a pair of views that take turns in one place: while second is shown it is hidden
     * and first fades in, otherwise first is hidden and second fades in.
     */
    public static void toggleViews(View first, View second) {
        // When neither view is visible, first is "hidden" and second fades in.
        View hide = second.getVisibility() == View.VISIBLE ? second : first;
        View show = hide == second ? first : second;
        hide.setVisibility(View.GONE);
        // Alpha is set to 0 before the view is made visible, so it never flashes at full opacity
        // before the fade starts.
        show.setAlpha(0f);
        show.setVisibility(View.VISIBLE);
        show.animate().alpha(1f).setDuration(DURATION).start();
    }
}
