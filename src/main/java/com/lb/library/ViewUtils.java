/*
 * Sets a view's background drawable; passing null clears the background.
 */
package com.lb.library;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
