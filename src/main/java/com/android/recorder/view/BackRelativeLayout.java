/*
 * RelativeLayout whose key events can be handed entirely to an external listener instead of going
 * through normal dispatch.
 */
package com.android.recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class BackRelativeLayout extends RelativeLayout {
    private KeyEventListener listener;

    public BackRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (listener != null) {
            // When a listener is set, the superclass dispatch is skipped, so children get key
            // events only if the listener forwards them. Its return value becomes the handled
            // flag.
            return listener.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public KeyEventListener getDispatchKeyEventListener() {
        return listener;
    }

    /**
     * Passing null restores normal key dispatch.
     */
    public void setDispatchKeyEventListener(KeyEventListener dispatchKeyEventListener) {
        this.listener = dispatchKeyEventListener;
    }

    public interface KeyEventListener {
        boolean dispatchKeyEvent(KeyEvent event);
    }
}
