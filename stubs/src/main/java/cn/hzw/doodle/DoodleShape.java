/*
 * Stands in for the shape type of the "Doodle" library by 1993hzw (cn.hzw.doodle), which no
 * registry here serves. Only the shapes the app uses.
 */
package cn.hzw.doodle;

/**
 * The figure a stroke makes: the finger's own path, or a figure spanned from the down point to
 * the current point.
 */
public enum DoodleShape {
    /** The path the finger takes. */
    HAND_WRITE,
    /** A straight line from the down point. */
    LINE,
    /** A line from the down point with an arrow head at the current point. */
    ARROW,
    /** An unfilled rectangle with the down point and the current point as opposite corners. */
    HOLLOW_RECT,
    /** An unfilled circle around the down point through the current point. */
    HOLLOW_CIRCLE
}
