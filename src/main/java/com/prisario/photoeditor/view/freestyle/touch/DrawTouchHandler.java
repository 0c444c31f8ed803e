/*
 * Maps the three touch phases onto FreeStyleView calls: a press reports the current photo to the
 * operation listener, each move scales the photo by the gesture, and lifting the finger resets the
 * current scale.
 */
package com.prisario.photoeditor.view.freestyle.touch;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.listener.FreeStyleTouchHandler;

public class DrawTouchHandler implements FreeStyleTouchHandler {
    @Override
    public void onTouchDown(FreeStyleView freeStyleView, MotionEvent event) {
        // The operation listener is optional; with none set, a press does nothing.
        if (freeStyleView.getOnFreestyleOperationListener() != null) {
            freeStyleView.getOnFreestyleOperationListener().onPhotoChanged(freeStyleView.getCurrentPhoto());
        }
    }

    @Override
    public void onTouchMove(FreeStyleView freeStyleView, MotionEvent event) {
        freeStyleView.scalePhotoByGesture(event);
    }

    @Override
    public void onTouchUp(FreeStyleView freeStyleView, MotionEvent event) {
        freeStyleView.resetCurrentScale();
    }
}
