/*
 * Base for animated loading renderers: it owns an infinitely repeating, linear 0..1 ValueAnimator,
 * calls the subclass's setProgress on each update, and then asks the host drawable to redraw
 * through a Drawable.Callback. setCallback has to be called before start and setBounds before
 * drawFrame, as LoadingDrawable does. Subclasses supply drawing, reset, alpha and color filter
 * handling.
 */
package com.android.recorder.view.loadingview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.lb.library.DimenUtils;

public abstract class LoadingRenderer {

    /**
     * Cycle length in milliseconds; start reads it again, so a subclass may change it after
     * construction.
     */
    protected long duration;

    private ValueAnimator animator;

    private Drawable.Callback callback;

    protected float width;

    protected float height;

    public LoadingRenderer(Context context) {
        initSizes(context);
        setupAnimator();
    }

    /**
     * Defaults are a 56 dp square and a 1333 ms cycle; this runs before setupAnimator so the
     * duration is set.
     */
    private void initSizes(Context context) {
        width = DimenUtils.dp2px(context, 56.0f);
        height = DimenUtils.dp2px(context, 56.0f);
        duration=1333;
    }


    private void setupAnimator() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(duration);
        // Linear timing keeps progress proportional to time, leaving any easing to setProgress.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(updateListener);
    }
    
    protected abstract void setProgress(float progress);

    protected abstract void drawFrame(Canvas canvas);

    protected abstract void resetAnimation();

    protected abstract void setColorFilter(ColorFilter cf);

    protected abstract void setAlpha(int alpha);

    protected void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    private void invalidate() {
        callback.invalidateDrawable(null);
    }

    private final ValueAnimator.AnimatorUpdateListener updateListener=new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is the fraction of the current cycle, from 0 to 1.
            setProgress((Float) animation.getAnimatedValue());
            invalidate();
        }
    };


    void setCallback(Drawable.Callback cb) {
        this.callback = cb;
    }

    void start() {
        // Resetting first makes every run start from the subclass's initial state; repeat count
        // and duration are restored because stop clears them.
        resetAnimation();
         animator.addUpdateListener(updateListener);
         animator.setRepeatCount(ValueAnimator.INFINITE);
         animator.setDuration(duration);
         animator.start();
    }

    void stop() {
        // The update listener is removed first so ending the animator pushes no final progress
        // frame, and zero duration with no repeats lets end finish at once.
        animator.removeUpdateListener(updateListener);
        animator.setRepeatCount(0);
        animator.setDuration(0);
        animator.end();
    }
    boolean isRunning(){
        return this.animator.isRunning();
    }

    protected final Rect bounds= new Rect();

    void setBounds(Rect bounds) {
        this.bounds.set(bounds);
    }
}
