/*
 * Makes solid rounded-rectangle background drawables from a pixel radius and a colour.
 */
package com.lb.library;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * A rectangle filled with color, its corners rounded by radiusPx.
     */
    public static Drawable createRoundRectDrawable(float radiusPx, int color) {
        // A new GradientDrawable is already a rectangle, so only the radius and the colour need
        // setting.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radiusPx);
        drawable.setColor(color);
        return drawable;
    }
}
