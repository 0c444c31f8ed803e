/*
 * Adds a display rotation and horizontal and vertical flips to a collage photo. These are only
 * recorded here; the decoded bitmap is never changed, and the stitch view applies them when it
 * draws. The shown width and height swap the bitmap's sides when the rotation is a quarter or
 * three-quarter turn.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A photo of the stitch view: a collage photo (the picked Photo, the file it is drawn from, the
 * decoded bitmap, its filter, adjust and glitch choices) with its rotation and flips.
 */
public class StitchPhoto extends CollagePhoto {
    private int rotateDegrees;
    private boolean hFlipped;
    private boolean vFlipped;

    public StitchPhoto(Context context, Photo photo) {
        super(context, photo);
    }

    /** Turns the photo a quarter turn clockwise. */
    public void rotate(Context context) {
        // Cycles through 0, 90, 180 and 270 and wraps back to 0 after four calls.
        rotateDegrees = (rotateDegrees + 90) % 360;
    }

    /** Mirrors the photo left to right as it is shown. */
    public void hFlip(Context context) {
        // Toggling means two calls restore the original orientation.
        hFlipped = !hFlipped;
    }

    /** Mirrors the photo top to bottom as it is shown. */
    public void vFlip(Context context) {
        vFlipped = !vFlipped;
    }

    public int getRotateDegrees() {
        return rotateDegrees;
    }

    public boolean isHFlipped() {
        return hFlipped;
    }

    public boolean isVFlipped() {
        return vFlipped;
    }

    /** Width as shown, after the rotation; 0 when the file cannot be read. */
    public int getShownWidth() {
        Bitmap b = getBitmap();
        if (b == null) {
            return 0;
        }
        // At 90 or 270 degrees the sides swap; for example, a 1280x720 bitmap rotated 90 degrees
        // shows 720 wide.
        return rotateDegrees % 180 == 0 ? b.getWidth() : b.getHeight();
    }

    /** Height as shown, after the rotation; 0 when the file cannot be read. */
    public int getShownHeight() {
        Bitmap b = getBitmap();
        if (b == null) {
            return 0;
        }
        return rotateDegrees % 180 == 0 ? b.getHeight() : b.getWidth();
    }

    /** Whether a filter, adjust or glitch choice is set. */
    public boolean hasFilters() {
        // Checks only whether a choice is stored, not whether renderFilters has run for it.
        return getFilter() != null || getAdjustFilter() != null || getGlitchFilter() != null;
    }
}
