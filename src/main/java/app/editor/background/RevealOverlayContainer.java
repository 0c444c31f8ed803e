/*
 * Shows and hides a panel inside a frame with a circular reveal, while toggling a separate
 * background layer. show adds the view, hides the background layer and grows the reveal. hide
 * notifies the listener, shrinks the reveal and removes the view when the animation ends. Below
 * API level 21 both steps happen at once, with no animation.
 */
package app.editor.background;

import android.animation.Animator;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import com.lb.library.SimpleAnimatorListener;

import app.photo.editor.ui.panel.PanelListener;

public class RevealOverlayContainer {
    private PanelListener listener;
    private FrameLayout container;
    private FrameLayout backgroundLayer;

    public RevealOverlayContainer(FrameLayout container, FrameLayout backgroundLayer) {
        this.container = container;
        this.backgroundLayer = backgroundLayer;
        // Consume touches so they do not reach the views below the overlay
        container.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void show(PanelListener listener, View view) {
        this.listener = listener;
        container.addView(view);
        // INVISIBLE rather than GONE keeps the background layer's space in the layout while it is
        // hidden.
        backgroundLayer.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] loc = new int[2];
            container.getLocationOnScreen(loc);
            // The radius grows from 0 to the container width over 400 ms.
            Animator anim = ViewAnimationUtils.createCircularReveal(container,
                    loc[0] + container.getWidth() / 2,
                    container.getHeight() / 2,
                    0.0f,
                    container.getWidth());
            anim.setDuration(400L);
            anim.addListener(new SimpleAnimatorListener() {
                public void onAnimationStart(Animator animation) {
                    // Visibility flips here rather than before start, so the panel first appears
                    // already clipped by the reveal.
                    container.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animator animation) {
                    animation.removeListener(this);
                }
            });
            anim.start();
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    public boolean hide() {
        View child = container.getChildAt(0);
        // With no child the method does nothing and returns false, which callers can read as
        // nothing to close.
        if (child != null) {
            if (listener != null) listener.onPanelRemoved();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] loc = new int[2];
                container.getLocationOnScreen(loc);
                Animator anim = ViewAnimationUtils.createCircularReveal(container,
                        loc[0] + container.getWidth() / 2,
                        container.getHeight() / 2,
                        container.getWidth(),
                        0.0f);
                anim.setDuration(400L);
                // Removal waits for the end callback so the view stays on screen while the circle
                // shrinks from the width to 0. Removing it first would cut the animation short.
                anim.addListener(new SimpleAnimatorListener() {
                    public void onAnimationEnd(Animator animation) {
                        container.setVisibility(View.GONE);
                        container.removeView(child);
                        animation.removeListener(this);
                    }
                });
                anim.start();
            } else {
                container.setVisibility(View.GONE);
                container.removeView(child);
            }
            // This runs right away, not after the shrink, so the background layer reappears while
            // the hide animation is still playing.
            backgroundLayer.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
