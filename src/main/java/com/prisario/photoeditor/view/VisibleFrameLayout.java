/*
 * Forwards every visibility change that reaches this FrameLayout, its own or an ancestor's, to one
 * listener.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * A FrameLayout that reports when its own visibility, or that of an ancestor, changes.
 */
public class VisibleFrameLayout extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    private VisibilityListener listener;

    public VisibleFrameLayout(Context context) {
        this(context, null);
    }

    public VisibleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityChangedListener(VisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (listener != null) {
            // Passes the new visibility of changedView, which may be an ancestor, rather than this
            // view's resulting visibility; calls made before a listener is set are dropped.
            listener.onVisibilityChanged(visibility);
        }
    }
}
