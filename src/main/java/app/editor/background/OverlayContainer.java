/*
 * Hosts one panel view inside a frame that swallows every touch. show stores the listener, appends
 * the view and shows the frame. hide notifies the listener, hides the frame and detaches one
 * child.
 */
package app.editor.background;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.photo.editor.ui.panel.PanelListener;

public class OverlayContainer {
    private PanelListener listener;
    private FrameLayout container;

    public OverlayContainer(FrameLayout frameLayout) {
        this.container = frameLayout;
        // Consume touches so they do not reach the views below the overlay
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void show(PanelListener listener, View view) {
        this.listener = listener;
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * With no child it returns false and skips the listener. Otherwise the listener is told before
     * the view is detached, and only the child at index 0 is removed.
     */
    public boolean hide() {
        View child = container.getChildAt(0);
        if (child != null) {
            if (listener != null) listener.onPanelRemoved();
            container.setVisibility(View.GONE);
            container.removeView(child);
            return true;
        }
        return false;
    }
}
