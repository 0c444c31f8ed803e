/*
 * A ColorPen with no changes, using the default round, solid stroke.
 */
package com.prisario.photoeditor.view.draw.pen;

import android.content.Context;

/**
 * The plain pen: a solid line of the chosen colour along the finger.
 */
public class FreehandPen extends ColorPen {

    public FreehandPen(Context context) {
        super(context);
    }
}
