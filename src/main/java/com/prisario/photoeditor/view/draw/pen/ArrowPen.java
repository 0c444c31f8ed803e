/*
 * Extends LinePen by appending two short segments at the end point after each rebuild. Because the
 * rebuild runs on every move, the head follows the finger.
 */
package com.prisario.photoeditor.view.draw.pen;

import android.content.Context;

/**
 * A straight line with an arrow head at the end where the finger is; the head's sides are three
 * stroke widths long (at least 12 px) at 30 degrees to the line.
 */
public class ArrowPen extends LinePen {

    public ArrowPen(Context context) {
        super(context);
    }

    @Override
    protected void rebuildPath() {
        super.rebuildPath();
        // Angle of the line from start to end. The head's sides point back from the end at this
        // angle plus or minus 30 degrees.
        double angle = Math.atan2(endY - startY, endX - startX);
        // Stroke width 2 gives max(12, 6) = 12 px, and width 10 gives 30 px. For a line from (0,0)
        // to (100,0) with length 12, the sides end at about (89.6, -6) and (89.6, 6).
        float length = Math.max(12f, paint.getStrokeWidth() * 3);
        for (double side : new double[]{Math.PI / 6, -Math.PI / 6}) {
            path.moveTo(endX, endY);
            path.lineTo((float) (endX - length * Math.cos(angle + side)), (float) (endY - length * Math.sin(angle + side)));
        }
    }
}
