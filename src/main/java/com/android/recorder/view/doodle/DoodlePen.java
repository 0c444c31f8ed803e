/*
 * Pens a stroke can use; DoodlePath.draw gives ERASER and DOTTED_LINE special paint, the rest the
 * stroke colour.
 */
package com.android.recorder.view.doodle;

/**
 * How a stroke is laid down: BRUSH and SOLID_LINE paint solid, DOTTED_LINE paints dashes,
 * MOSAIC paints with a pattern colour, and ERASER wipes earlier strokes off the canvas.
 */
public enum DoodlePen {
    BRUSH,
    DOTTED_LINE,
    SOLID_LINE,
    MOSAIC,
    ERASER
}
