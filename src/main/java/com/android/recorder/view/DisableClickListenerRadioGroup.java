/*
 * RadioGroup that records which child a touch lands on, hit-testing by vertical position only, and
 * sends the release over a disabled or non-clickable child to the group's own onTouchEvent.
 */
package com.android.recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

public class DisableClickListenerRadioGroup extends RadioGroup {
    private int pressedIndex = -1;

    public DisableClickListenerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Touches on disabled or non-clickable children are handled by the group
     * itself when the finger is released over the same child.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            for (int index = 0; index < getChildCount(); index++) {
                View view = getChildAt(index);
                // Only Y is tested, so children are treated as stacked rows. The first child whose
                // top-to-bottom span contains the touch wins.
                if (((float) view.getTop()) <= ev.getY() && ev.getY() < ((float) view.getBottom())) {
                    this.pressedIndex = index;
                    break;
                }
            }
            if (this.pressedIndex != -1) {
                View view2 = getChildAt(this.pressedIndex);
                if (view2.isEnabled() && view2.isClickable()) {
                    // An enabled, clickable child gets the event through normal dispatch, and
                    // nothing is tracked.
                    this.pressedIndex = -1;
                    return super.dispatchTouchEvent(ev);
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (this.pressedIndex != -1) {
                for (int index2 = 0; index2 < getChildCount(); index2++) {
                    View view3 = getChildAt(index2);
                    if (((float) view3.getTop()) > ev.getY() || ev.getY() >= ((float) view3.getBottom())) {
                        continue;
                    } else {
                        int pressedIndex = this.pressedIndex;
                        this.pressedIndex = -1;
                        if (index2 == pressedIndex) {
                            // Released over the same child, the group's onTouchEvent handles the
                            // release instead of the child.
                            return onTouchEvent(ev);
                        }
                        // Released over a different child, the event is reported as unhandled and
                        // not dispatched.
                        return false;
                    }
                }
            }
            // Reached when nothing was tracked or the finger is over no child. Normal dispatch
            // then follows.
            this.pressedIndex = -1;
        }
        return super.dispatchTouchEvent(ev);
    }
}
