/*
 * Holds single-state arrays for selected and pressed, plus an empty fallback, shared by the colour
 * list and drawable state code.
 */
package com.lb.library;

/**
 * State sets for ColorStateList and Drawable.setState. DEFAULT is empty, so it matches any state.
 */
public final class StateSets {

    public static final int[] SELECTED = {android.R.attr.state_selected};
    public static final int[] PRESSED = {android.R.attr.state_pressed};
    public static final int[] DEFAULT = {};

    private StateSets() {
    }
}
