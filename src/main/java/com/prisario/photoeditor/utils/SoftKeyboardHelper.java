/*
 * Watches the activity's decor view through a global layout listener and turns changes in the
 * visible window frame into keyboard shown and hidden calls. register must come before any
 * callbacks. The static map keeps the layout listener for each activity so that unregister can
 * remove the same object later.
 */
package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells an activity when the soft keyboard opens or closes. The keyboard counts as open while the
 * visible part of the window is more than a quarter shorter than the window's root view; the
 * difference is reported as the keyboard height.
 */
public final class SoftKeyboardHelper {

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }

    /**
     * Holds at most one layout listener per activity, because register always unregisters first.
     */
    private static final Map<Activity, ViewTreeObserver.OnGlobalLayoutListener> LISTENERS = new HashMap<>();

    private SoftKeyboardHelper() {
    }

    public static void register(Activity activity, final KeyboardListener listener) {
        // Replaces any earlier listener for this activity, so a second register never leaves two
        // listeners firing.
        unregister(activity);
        final View root = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            // Both fields live in the anonymous listener, so each registration starts with the
            // keyboard counted as closed.
            private boolean shown;
            private int height;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                // The keyboard height is the part of the root below the visible frame. For
                // example, a root 2000 pixels tall with visible.bottom 1200 gives 800, which is
                // above 2000 / 4 = 500, so the keyboard counts as open.
                int keyboardHeight = root.getHeight() - visible.bottom;
                // A height of 0 means the view is not laid out yet, and it is never reported as
                // open.
                boolean open = root.getHeight() > 0 && keyboardHeight > root.getHeight() / 4;
                // The shown callback fires again when the height changes while the keyboard is
                // open, not only on opening.
                if (open && (!shown || keyboardHeight != height)) {
                    shown = true;
                    height = keyboardHeight;
                    listener.onKeyboardShown(keyboardHeight);
                } else if (!open && shown) {
                    shown = false;
                    // Reports the last height that was shown, because the keyboard is already gone
                    // at this point.
                    listener.onKeyboardHidden(height);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        LISTENERS.put(activity, layoutListener);
    }

    public static void unregister(Activity activity) {
        // The entry is taken out of the map whether or not the observer is still alive.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = LISTENERS.remove(activity);
        if (layoutListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
