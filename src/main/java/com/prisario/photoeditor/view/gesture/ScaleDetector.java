/*
 * Follows one two-finger gesture as a small state machine. A second finger landing records the
 * starting span. Moves either start the pinch (only when onScaleBegin agrees) or report a factor.
 * Any finger leaving or a cancel ends the pinch. The caller must pass every MotionEvent in order.
 * minSpan and maxSpan start at 0, so by default any change at all in distance starts a pinch.
 */
package com.prisario.photoeditor.view.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger pinch detector. A pinch starts once the fingers are at least minSpan pixels apart and
 * their distance has changed by more than maxSpan pixels (the slop); from then on every move
 * reports getScaleFactor(), the distance now over the distance at the last report.
 */
public class ScaleDetector {

    /**
     * onScaleBegin's result decides whether the pinch starts. onScale's result decides whether the
     * reference span moves forward; returning false makes the next factor measure from the older
     * span.
     */
    public interface ScaleListener {
        boolean onScale(ScaleDetector detector);

        boolean onScaleBegin(ScaleDetector detector);

        void onScaleEnd(ScaleDetector detector);
    }

    private final ScaleListener listener;
    private int minSpan;
    private int maxSpan;
    private float startSpan;
    private float lastSpan;
    private float scaleFactor = 1f;
    private boolean inProgress;

    public ScaleDetector(Context context, ScaleListener listener) {
        this.listener = listener;
    }

    public void setMinSpan(int minSpan) {
        this.minSpan = minSpan;
    }

    public void setMaxSpan(int maxSpan) {
        this.maxSpan = maxSpan;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Only the second finger sets the start; a third finger landing does not reset
                    // it.
                    startSpan = lastSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2) {
                    break;
                }
                float span = span(event);
                if (!inProgress) {
                    // Worked example: minSpan 100, maxSpan 20, start 200. A span of 215 does not
                    // start the pinch, while 225 does (225 ≥ 100 and |25| > 20).
                    if (span >= minSpan && Math.abs(span - startSpan) > maxSpan) {
                        // If the listener declines, nothing starts, and the test runs again on the
                        // next move.
                        inProgress = listener.onScaleBegin(this);
                        // Resetting here means the first reported factor counts only movement
                        // after the start, not the slop already crossed.
                        lastSpan = span;
                    }
                } else if (lastSpan > 0) {
                    scaleFactor = span / lastSpan;
                    if (listener.onScale(this)) {
                        // Worked example: last span 200 and now 220 give 1.1. If onScale returns
                        // false, a later 240 gives 1.2, still measured from 200.
                        lastSpan = span;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Any finger leaving ends the pinch, and the factor goes back to 1.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    listener.onScaleEnd(this);
                }
                scaleFactor = 1f;
                break;
            default:
                break;
        }
        // Tells the caller whether a pinch is running after this event.
        return inProgress;
    }

    private static float span(MotionEvent event) {
        // Uses pointer indexes 0 and 1, so only the first two fingers count.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
