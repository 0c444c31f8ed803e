/*
 * Lets callers replace a canvas's background with a given bitmap.
 */
package app.res.editor.view;

import android.graphics.Bitmap;

/**
 * A canvas whose background can be set to a picture.
 */
public interface CanvasView {
    void setImageBg(Bitmap bitmap);
}
