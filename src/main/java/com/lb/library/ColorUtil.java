/*
 * Builds colour lists that switch on the view's selected state.
 */
package com.lb.library;

import android.content.res.ColorStateList;

public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Gives selected while the view is selected, normal otherwise.
     */
    public static ColorStateList createColorStateList(int normal, int selected) {
        // DEFAULT must stay last, because the first matching set wins and the empty set matches
        // every state.
        return new ColorStateList(new int[][]{StateSets.SELECTED, StateSets.DEFAULT}, new int[]{selected, normal});
    }
}
