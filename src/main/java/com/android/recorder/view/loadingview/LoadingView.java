/*
 * Image view that shows a spinning CircularRenderer through a LoadingDrawable and runs its
 * animation only while the view is attached and visible. Attach, detach and visibility changes
 * call start or stop on the drawable, which passes them to the renderer.
 */
package com.android.recorder.view.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class LoadingView extends AppCompatImageView {

    private LoadingDrawable loadingDrawable;
    private CircularRenderer renderer;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer= new CircularRenderer.Builder(context).build();
        setLoadingRenderer(renderer);
    }

    private void startLoading() {
        // The null check makes start and stop do nothing until a drawable has been set.
        if (null != loadingDrawable) {
            loadingDrawable.start();
        }

    }

    private void stopLoading() {
        if (null != loadingDrawable) {
            loadingDrawable.stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoading();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoading();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Both the changed view's visibility and this view's own must be VISIBLE; otherwise the
        // animation stops.
        boolean visible = visibility == VISIBLE && getVisibility() == VISIBLE;
        if (visible) {
            startLoading();
        } else {
            stopLoading();
        }
    }

    /**
     * Changes the renderer built in the constructor; the new color shows on its next frame.
     */
    public void setColor(int color) {
        renderer.setColor(color);
    }
    public void setLoadingRenderer(LoadingRenderer loadingRenderer) {
        loadingDrawable = new LoadingDrawable(loadingRenderer);
        setImageDrawable(loadingDrawable);
    }
}
