/*
 * Evaluates a quadratic Bezier curve for an animator, mapping each fraction from 0 to 1 to a point
 * between start and end that bends toward the control point given at construction.
 */
package com.android.recorder.animation;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {
    /**
     * The same result object is overwritten and returned on every evaluation, so a caller that
     * keeps an earlier point must copy it.
     */
    PointF tempPoint = new PointF();
    PointF controlPoint;

    public BezierEvaluator(PointF controlPoint) {
        this.controlPoint = controlPoint;
    }

    // Quadratic Bezier curve through start and end with one control point
    private PointF interpolate(PointF start, PointF end, PointF control, float fraction) {
        // Weights are (1-t)^2, 2t(1-t) and t^2; at fraction 0.5 they are 0.25, 0.5 and 0.25, and
        // they always sum to 1.
        float inverse = 1.0f - fraction;
        float doubleFraction = 2.0f * fraction;
        float controlWeight = inverse * doubleFraction;
        float endWeight = fraction * fraction;
        PointF result = this.tempPoint;
        result.x = (start.x * inverse * inverse) + (control.x * controlWeight) + (end.x * endWeight);
        result.y = (inverse * doubleFraction * control.y) + (inverse * inverse * start.y) + (endWeight * end.y);
        return this.tempPoint;
    }

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        return interpolate(startValue, endValue, this.controlPoint, fraction);
    }
}
