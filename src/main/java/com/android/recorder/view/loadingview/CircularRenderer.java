/*
 * Draws an indeterminate spinner as a single arc whose two ends chase each other around a rotating
 * circle. The base class's animator feeds a 0..1 progress into setProgress on each frame,
 * drawFrame paints the resulting angles, and the repeat listener carries each cycle's end angle
 * over as the next cycle's start so the arc never jumps. Sizes come from the base defaults, then
 * init, then any positive Builder values through apply, with updateRadius recomputed after each
 * change.
 */
package com.android.recorder.view.loadingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.Interpolator;

import com.lb.library.DimenUtils;

import tool.video.screen.recorder.R;

public class CircularRenderer extends LoadingRenderer {

    private static final Interpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

    private static final int[] colors = new int[]{
            0xFFFF0000, 0xFF00FF00, 0xFF0000FF
    };

    private int color;

    private final RectF arcRect = new RectF();

    private final Paint paint = new Paint();

    /**
     * Angles committed at the end of the last cycle; each half-cycle adds up to 288 degrees on top
     * of them.
     */
    private float previousStartAngle;

    private float previousEndAngle;

    private float startAngle;

    private float endAngle;

    private float sweepAngle;

    private float rotation;

    /**
     * Runs from 0 to 4 and wraps; each step adds 216 degrees (1080 / 5) of base rotation, so five
     * cycles make three full turns.
     */
    private float cycleIndex;

    /**
     * Inset applied to the bounds to get the rectangle the arc is drawn in
     */
    private float radius;

    /**
     * The width of the arc stroke
     */
    private float strokeWidth;

    /**
     * Half the size of the rectangle the arc is drawn in
     */
    private float arcPadding;

    /**
     * The animatorListener field is already set here because field initializers run before the
     * constructor body; initPaint follows init so it reads the dp-based stroke width.
     */
    private CircularRenderer(Context context) {
        super(context);
        init(context);
        initPaint();
        addAnimatorListener(animatorListener);
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void commitAngles() {
        previousEndAngle = previousStartAngle = endAngle;
    }

    /**
     * Zero or negative Builder values keep the current ones; paint and radius are refreshed
     * because both depend on stroke width and size, and the new duration reaches the animator when
     * start sets it.
     */
    private void apply(Builder builder){
            this.width = builder.width > 0 ? builder.width : this.width;
            this.height = builder.height > 0 ? builder.height : this.height;
            this.strokeWidth = builder.strokeWidth > 0 ? builder.strokeWidth : this.strokeWidth;
            this.arcPadding = builder.arcPadding > 0 ? builder.arcPadding : this.arcPadding;
            duration=builder.duration>0?builder.duration:duration;
            initPaint();
            updateRadius(this.width, this.height);
    }


    private void init(Context context) {
        strokeWidth = DimenUtils.dp2px(context, 2.5f);
        arcPadding =DimenUtils.dp2px(context, 20.0f);
        color= context.getResources().getColor(R.color.theme_color);
        updateRadius(width, height);
    }

    /**
     * The result is used as an inset from each edge of the bounds and is computed from the
     * intrinsic width and height, not the current bounds. With 56 px size and 20 px padding it is
     * 28 - 20 = 8, so a 56 px square leaves a 40 px arc box; it never drops below half the stroke
     * rounded up, e.g. 2 for a 2.5 px stroke.
     */
    private void updateRadius(float width, float height) {
        float radius = Math.min(width, height) / 2.0f - arcPadding;
        float minRadius = (float) Math.ceil(this.strokeWidth / 2.0f);
        this.radius = radius < minRadius ? minRadius : radius;
    }

    private void resetAngles(){
        previousStartAngle = previousEndAngle = startAngle = endAngle =  0f;
    }
    @Override
    protected void setProgress(float progress) {
        // The first half moves only the start angle, stretching the arc with a negative sweep, and
        // the second half moves the end angle to catch up. E.g. at progress 0.5 start is previous
        // + 288 and end is previous, giving sweep -288; at 1.0 both are previous + 288 again.
        if (progress <= .5f) {
            startAngle = previousStartAngle + 288f * interpolator.getInterpolation(progress / .5f);
        }
        if (progress > .5f) {
            endAngle = previousEndAngle + 288f * interpolator.getInterpolation((progress - .5f) / .5f);
        }
        // When the ends meet, the sweep keeps its last nonzero value instead of becoming 0.
        if (Math.abs(endAngle - startAngle) > 0) {
            this.sweepAngle = endAngle - startAngle;
        }
        // At progress 1 of cycle k this gives 216 + 216k, the same as the next cycle's value at
        // progress 0, so rotation stays continuous.
        rotation = (progress) * 216f + (cycleIndex / 5.0f) * 1080.0f;
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        // The rotation applies only between save and restore, so the canvas is handed back
        // unchanged.
        int save = canvas.save();
        arcRect.set(bounds);
        arcRect.inset(radius, radius);
        canvas.rotate(rotation, arcRect.centerX(), arcRect.centerY());
        if (sweepAngle!= 0) {
            // The color is set on every frame, so setColor shows on the next draw.
            paint.setColor(color);
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    protected void resetAnimation() {
        resetAngles();
    }

    @Override
    protected void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    protected void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public void setColor(int color){
        this.color=color;
    }

    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            // Both previous angles and startAngle move to the end angle, so the new cycle begins
            // with a zero-length arc where the last one ended.
            commitAngles();
            startAngle = endAngle;
            cycleIndex = (cycleIndex + 1.0f) % 5.0f;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            cycleIndex = 0;
        }
    };


    public static class Builder {

        private int width;

        private int height;

        private int strokeWidth;

        private int arcPadding;

        private int duration;

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each Builder field is applied only if positive, after the constructor has set the
         * defaults.
         */
        public CircularRenderer build() {
            CircularRenderer circularRenderer = new CircularRenderer(context);
            circularRenderer.apply(this);
            return circularRenderer;
        }
    }
}
