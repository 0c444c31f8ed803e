/*
 * An overlay that reports its bounds, rebuilds its path on request, draws onto a canvas and takes
 * a stroke width.
 */
package com.prisario.photoeditor.view.collage;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Something the collage draws over its cells, laid out in bounds given by the collage view.
 */
public interface CollageItem {
    RectF getBounds();

    void updatePath();

    void draw(Canvas canvas);

    void setStrokeWidth(float strokeWidth);
}
