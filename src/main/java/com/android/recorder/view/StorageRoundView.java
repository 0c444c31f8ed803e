/*
 * Draws a full background ring and, from the top and going clockwise, an arc for the used share.
 * setProgress turns used and total into a sweep and shows it at once. animateSweep then replays
 * that sweep from zero. onDraw paints only drawnSweep, so an animation never changes the stored
 * sweep.
 */
package com.android.recorder.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DimenUtils;

import tool.video.screen.recorder.R;

/**
 * A ring chart of storage use: the background ring, with an arc over the used share.
 */
public class StorageRoundView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int themeColor;
    private int ringColor;
    private float lineSize;
    /** Sweep of the used arc in degrees, 0..360. */
    private float sweep;
    /**
     * The sweep onDraw actually paints; it equals sweep except while animateSweep runs.
     */
    private float drawnSweep;
    /**
     * The running grow animation, kept so a new call can cancel it.
     */
    private ValueAnimator animator;

    public StorageRoundView(Context context) {
        this(context, null);
    }

    public StorageRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        themeColor = context.getResources().getColor(R.color.theme_color);
        ringColor = context.getResources().getColor(R.color.progress_normal);
        lineSize = DimenUtils.dp2px(context, 4f);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps give both ends of the arc rounded tips.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setLineSize(int px) {
        // The width is taken in pixels here, while the default is 4 dp.
        lineSize = px;
        invalidate();
    }

    public void setThemeColor(int color) {
        themeColor = color;
        invalidate();
    }

    /** The colour of the ring under the arc. */
    @Override
    public void setBackgroundColor(int color) {
        ringColor = color;
        invalidate();
    }

    /**
     * @param used  the used part
     * @param total the whole size; the arc covers used / total of the ring
     */
    public void setProgress(long used, long total) {
        // A total of zero or less draws no arc, which also avoids a division by zero.
        if (total <= 0) {
            sweep = 0;
        } else {
            // The ratio is clamped to 0..1 before scaling: used 30 of 120 gives 0.25 and so 90
            // degrees, and used above total gives a full 360.
            sweep = 360f * Math.max(0f, Math.min(1f, (float) used / total));
        }
        // The new value shows at once; animateSweep must be called afterwards to see it grow.
        drawnSweep = sweep;
        invalidate();
    }

    public float getSweep() {
        return sweep;
    }

    /** Grows the arc from empty to the current sweep. */
    public void animateSweep() {
        if (animator != null) {
            // A running animation is stopped, so two animators never write drawnSweep at once.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, sweep);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawnSweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the rect, so insetting by half its width keeps the whole ring
        // inside the padding.
        float half = lineSize / 2f;
        rect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setStrokeWidth(lineSize);
        paint.setColor(ringColor);
        // The background ring is always drawn in full, even when nothing is used.
        canvas.drawArc(rect, 0, 360, false, paint);
        if (drawnSweep > 0) {
            paint.setColor(themeColor);
            // Canvas angles are measured clockwise from three o'clock, so -90 starts the arc at
            // the top.
            canvas.drawArc(rect, -90, drawnSweep, false, paint);
        }
    }
}
