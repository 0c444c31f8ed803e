/*
 * Passes every size change of this FrameLayout to one listener with the new width and height.
 * Android also calls onSizeChanged on the first layout from 0 x 0, so the listener hears the
 * initial size too.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The editing area of a tool: a FrameLayout that tells its listener each time its size changes,
 * so the tool can fit the picture into it again.
 */
public class EditFrameLayout extends FrameLayout {
    private OnViewSizeChangeListener listener;

    public EditFrameLayout(Context context) {
        super(context);
    }

    public EditFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSizeChangeListener(OnViewSizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Super runs first so the layout's own handling is done before the listener acts on the
        // new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onViewSizeChanged(w, h);
        }
    }

    public interface OnViewSizeChangeListener {
        void onViewSizeChanged(int w, int h);
    }
}
