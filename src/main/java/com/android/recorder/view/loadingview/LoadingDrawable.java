/*
 * Adapts a LoadingRenderer to the Drawable and Animatable contracts so a view that hosts drawables
 * can show and run it. Size, alpha, color filter and start/stop calls pass straight to the
 * renderer, and the renderer's per-frame invalidations come back through a private callback that
 * turns them into invalidateSelf on this drawable.
 */
package com.android.recorder.view.loadingview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class LoadingDrawable extends Drawable implements Animatable {

    private final LoadingRenderer renderer;


    public LoadingDrawable(LoadingRenderer loadingRenderer) {
        this.renderer=loadingRenderer;
        // The callback must be in place before the renderer's animator runs, because each update
        // calls it.
        loadingRenderer.setCallback(callback);
    }

    @Override
    public void draw(Canvas canvas) {
        // Empty bounds skip drawing, since the renderer derives its arc box from them.
        if (!getBounds().isEmpty()) {
            renderer.drawFrame(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // Intrinsic size is the renderer's float width and height, truncated to int.
        return (int) renderer.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) renderer.width;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return renderer.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The renderer keeps its own copy of the bounds for drawFrame.
        renderer.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        renderer.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        renderer.setColorFilter(colorFilter);
    }

    @Override
    public void start() {
        renderer.start();
    }

    @Override
    public void stop() {
        renderer.stop();
    }

    private final Callback callback = new Callback() {
        // The renderer passes null as the drawable, so the argument is ignored and this drawable
        // is invalidated.
        @Override
        public void invalidateDrawable(Drawable who) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            unscheduleSelf(what);
        }
    };
}
