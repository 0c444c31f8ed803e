/*
 * Stands in for the touch detector of the "Doodle" library by 1993hzw (cn.hzw.doodle), which no
 * registry here serves. Only the members the app uses.
 */
package cn.hzw.doodle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns a view's touch events into down, tap and scroll gestures for a listener. A scroll
 * begins once the finger has moved past the touch slop from the down point.
 */
public class DoodleTouchDetector {
    private final OnTouchGestureListener listener;
    private final int touchSlop;
    private MotionEvent downEvent;
    private float lastX;
    private float lastY;
    private boolean scrolling;

    public DoodleTouchDetector(Context context, OnTouchGestureListener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                lastX = event.getX();
                lastY = event.getY();
                scrolling = false;
                listener.onDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (downEvent == null) {
                    return false;
                }
                if (!scrolling) {
                    if (Math.hypot(event.getX() - downEvent.getX(), event.getY() - downEvent.getY()) < touchSlop) {
                        return true;
                    }
                    scrolling = true;
                    listener.onScrollBegin(event);
                }
                listener.onScroll(downEvent, event, lastX - event.getX(), lastY - event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downEvent == null) {
                    return false;
                }
                if (scrolling) {
                    listener.onScrollEnd(event);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    listener.onSingleTapUp(event);
                }
                downEvent.recycle();
                downEvent = null;
                scrolling = false;
                return true;
            // Other actions, such as a second finger going down, give no gesture in this stub,
            // while the library's detector also reports two-finger scale gestures.
            default:
                return false;
        }
    }

    public interface OnTouchGestureListener {
        void onDown(MotionEvent e);

        /** The finger has left the touch slop; e is the first event past it. */
        void onScrollBegin(MotionEvent e);

        /** distanceX and distanceY are the last position minus the current one. */
        void onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY);

        void onScrollEnd(MotionEvent e);

        /** Up without a scroll. */
        void onSingleTapUp(MotionEvent e);
    }
}
