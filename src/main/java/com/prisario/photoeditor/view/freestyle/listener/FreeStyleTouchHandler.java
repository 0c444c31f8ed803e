/*
 * FreestyleControl forwards the down, move and up events of a press that began on it, in that
 * order, along with the view it belongs to.
 */
package com.prisario.photoeditor.view.freestyle.listener;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.freestyle.FreeStyleView;

/**
 * What a corner control of the selected photo does with the touch that started on it.
 */
public interface FreeStyleTouchHandler {
    void onTouchDown(FreeStyleView freeStyleView, MotionEvent event);

    void onTouchMove(FreeStyleView freeStyleView, MotionEvent event);

    void onTouchUp(FreeStyleView freeStyleView, MotionEvent event);
}
