/*
 * A touch strategy in which a press removes the FreeStyleView's current photo, while moves and
 * releases are ignored.
 */
package com.prisario.photoeditor.view.freestyle.touch;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.listener.FreeStyleTouchHandler;

public class SelectPhotoTouchHandler implements FreeStyleTouchHandler {
    @Override
    public void onTouchDown(FreeStyleView freeStyleView, MotionEvent event) {
        // The photo removed is whichever one the view reports as current at the moment of the
        // press.
        freeStyleView.removePhoto(freeStyleView.getCurrentPhoto());
    }

    @Override
    public void onTouchMove(FreeStyleView freeStyleView, MotionEvent event) {

    }

    @Override
    public void onTouchUp(FreeStyleView freeStyleView, MotionEvent event) {

    }
}
