/*
 * Media controller that closes its host Activity on Back and reports each real show or hide to an
 * optional listener. show() does nothing when the bar is already visible, when the Activity is
 * finishing, or while setHidden(true) is in effect. hide() passes through to the listener on every
 * call. getContext() is cast to Activity, so the controller must be built with an Activity
 * context.
 */
package com.android.recorder.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MediaController;

public class MyController extends MediaController {

    private VisibilityListener listener;

    private boolean hidden;

    public MyController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyController(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed here. The bar is hidden with super.hide(), which bypasses the override
        // below, so the listener is not told, and then the host Activity finishes.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            super.hide();
            ((Activity) getContext()).finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void hide() {
        super.hide();
        if (listener != null) {
            listener.hide();
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setHideOrShowListener(VisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        try {
            // Any exception in these checks or in showing, such as a context that is not an
            // Activity, is caught and the call does nothing.
            if (!isShowing() && !((Activity) getContext()).isFinishing() && !hidden) {
                super.show();
                if (listener != null) {
                    listener.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Visibility callbacks: show fires only when the bar was actually shown, and hide fires on
     * every hide() call.
     */
    public interface VisibilityListener {
        void hide();

        void show();
    }
}
